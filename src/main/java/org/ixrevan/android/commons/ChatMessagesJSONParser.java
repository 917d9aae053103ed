package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesJSONParser {

	/**
	 * Получаем список ChatMessage<br>
	 * 
	 * */
	public List<ChatMessage> parse(JSONObject jObject){

		JSONArray jMessagesArray = null;

		// Starts as an empty list, so a missing "data" array gives an empty result rather than
		// null.
		List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
		try {
			/** Getting the parsed data as a JSONArray */
			jMessagesArray = jObject.getJSONArray("data");
			/** Taking each message, parses and adds to list object */

			final int len = jMessagesArray.length();
			for(int i=0; i<len; i++){
				// A message missing any required key is logged and skipped; the remaining messages
				// keep their order.
				try {
					/** Call getChatMessage with the message JSON object to parse it */
					ChatMessage chatMessage = getChatMessage((JSONObject)jMessagesArray.get(i));
					chatMessageList.add(chatMessage);

				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatMessageList;
	}
	

	/** Parsing the chat message JSON object */
	public ChatMessage getChatMessage(JSONObject jCm)throws JSONException{

		// All five keys are required; the id stays text and is not converted to a number.
		ChatMessage cm = new ChatMessage();
		cm.setId(jCm.getString("id"));
		cm.setAvatar(jCm.getString("avatar"));
		cm.setUserName(jCm.getString("username"));
		cm.setText(jCm.getString("text"));
		cm.setCreated(jCm.getString("created"));

		return cm;
	}
}
