/*
 * Turns a JSON array of entries into SupportItem objects filled with name, message, avatar and
 * created. The loop matches SupportListJSONParser's; only the field mapping differs.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.commons.SupportItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportTicketJSONParser {

    /**
     * Returns a new list on each call. An empty array gives an empty list, and failing elements
     * are logged and skipped.
     */
    public List<SupportItem> parse(JSONArray jMessagesArray){
        int size = jMessagesArray.length();
        List<SupportItem> chatMessageList = new ArrayList<>();

        for(int i=0; i<size; i++){
            try {
                JSONObject jCm  = (JSONObject)jMessagesArray.get(i);
                SupportItem chatMessage = getSupportItem(jCm);
                chatMessageList.add(chatMessage);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return chatMessageList;
    }

    /**
     * Sets a different group of SupportItem setters than SupportListJSONParser does; id, theme and
     * status are not set here.
     */
    public SupportItem getSupportItem(JSONObject jCm) throws JSONException {
        SupportItem chatMessage    = new SupportItem();

        chatMessage.setName(jCm.getString("name"));
        chatMessage.setMessage(jCm.getString("message"));
        chatMessage.setAvatar(jCm.getString("avatar"));
        chatMessage.setCreated(jCm.getString("created"));

        return chatMessage;
    }
}
