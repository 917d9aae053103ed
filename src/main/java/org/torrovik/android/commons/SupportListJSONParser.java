/*
 * Maps a JSON array to SupportItem objects with id, theme, last message, avatar and status. parse
 * takes the array directly, so the caller must extract it. Each element goes through
 * getSupportItem, and any that throws JSONException is logged and left out.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.commons.SupportItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportListJSONParser {

    public List<SupportItem> parse(JSONArray jMessagesArray){
        // There is no try around length(), so the caller must pass a non-null array.
        int size = jMessagesArray.length();
        List<SupportItem> supportItemList = new ArrayList<>();

        for(int i=0; i<size; i++){
            try {
                JSONObject jCm  = (JSONObject)jMessagesArray.get(i);
                SupportItem supportItem = getSupportItem(jCm);
                supportItemList.add(supportItem);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return supportItemList;
    }

    public SupportItem getSupportItem(JSONObject jCm) throws JSONException {
        SupportItem supportItem    = new SupportItem();

        // id is the only numeric field, read with getInt.
        supportItem.setId(jCm.getInt("id"));
        supportItem.setTheme(jCm.getString("theme"));
        supportItem.setLastMessage(jCm.getString("last_message"));
        supportItem.setAvatar(jCm.getString("avatar"));
        supportItem.setStatus(jCm.getString("status"));

        return supportItem;
    }
}
