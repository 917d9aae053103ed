/*
 * Turns a JSON array of ticket messages into SupportItem objects, reading name, message, avatar
 * and creation time. An element with a missing key is logged and skipped, so the result can be
 * shorter than the array but is never null.
 */
package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportTicketJSONParser {

	/**
	 * Получаем список SupportItem<br>
	 * 
	 * */
	public List<SupportItem> parse(JSONArray jsonArray){

		List<SupportItem> supportItemList = new ArrayList<SupportItem>();
		
			final int len = jsonArray.length();
			for(int i=0; i<len; i++){
				// Catching inside the loop lets later messages still be parsed after a bad one.
				try {
					/** Call getSupportItem with the message JSON object to parse it */
					SupportItem supportItem = getSupportItem((JSONObject)jsonArray.get(i));
					supportItemList.add(supportItem);

				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}

		return supportItemList;
	}
	

	/** Parsing the ticket message JSON object */
	public SupportItem getSupportItem(JSONObject jCm)throws JSONException{

		// Only four fields are filled here; id, theme and status stay unset.
		SupportItem supportItem = new SupportItem();
		supportItem.setName(jCm.getString("name"));
		supportItem.setMessage(jCm.getString("message"));
		supportItem.setAvatar(jCm.getString("avatar"));
		supportItem.setCreated(jCm.getString("created"));
	

		return supportItem;
	}
}
