/*
 * Converts the "data" array of a JSON object into ChatMessage objects through getChatMessage. An
 * element that throws JSONException is logged and dropped while the rest are kept.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.commons.ChatMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesJSONParser {

    public List<ChatMessage> parse(JSONObject jObject){

        JSONArray jMessagesArray = null;
        // The list is created before the try, so a missing "data" key gives an empty list, never
        // null.
        List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
        try {
            jMessagesArray = jObject.getJSONArray("data");
            int messagesCount = jMessagesArray.length();

            for(int i=0; i<messagesCount; i++){
                try {
                    JSONObject jCm = (JSONObject)jMessagesArray.get(i);
                    ChatMessage chatMessage = getChatMessage(jCm);
                    chatMessageList.add(chatMessage);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatMessageList;
    }

    /**
     * Reads id, avatar, username, text and created with getString, so any missing key aborts this
     * one message. The JSON key "username" feeds setUserName.
     */
    public ChatMessage getChatMessage(JSONObject jCm) throws JSONException {
        ChatMessage chatMessage    = new ChatMessage();

        chatMessage.setId(jCm.getString("id"));
        chatMessage.setAvatar(jCm.getString("avatar"));
        chatMessage.setUserName(jCm.getString("username"));
        chatMessage.setText(jCm.getString("text"));
        chatMessage.setCreated(jCm.getString("created"));

        return chatMessage;
    }
}
