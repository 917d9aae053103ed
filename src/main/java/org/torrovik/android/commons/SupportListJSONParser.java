package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.commons.SupportItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportListJSONParser {

    /**
     * Takes the array itself, not a wrapping object. Never returns null. Elements missing a field
     * are skipped, so the list can be shorter than the array.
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
     * "id" must be an int or a numeric string. The other four fields are required strings.
     */
    public SupportItem getSupportItem(JSONObject jCm) throws JSONException {
        SupportItem chatMessage    = new SupportItem();

        chatMessage.setId(jCm.getInt("id"));
        chatMessage.setTheme(jCm.getString("theme"));
        chatMessage.setLastMessage(jCm.getString("last_message"));
        chatMessage.setAvatar(jCm.getString("avatar"));
        chatMessage.setStatus(jCm.getString("status"));

        return chatMessage;
    }
}
