/*
 * Converts the "data" array of a JSON object into VkGroupItem entries with name, screen name,
 * member count and photo, calling getItem once per element. Elements that throw JSONException are
 * logged and skipped.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.commons.VkGroupItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkGroupJSONParser {

    public List<VkGroupItem> parse(JSONObject jObject){

        JSONArray jGroupArray = null;
        // Stays null if "data" is missing, so parse can return null.
        List<VkGroupItem> list = null;
        try {
            jGroupArray = jObject.getJSONArray("data");
            int groupCount = jGroupArray.length();
            list  = new ArrayList<>(groupCount);
            VkGroupItem item;

            JSONObject jCm;
            for(int i=0; i<groupCount; i++){
                try {
                    jCm = (JSONObject)jGroupArray.get(i);
                    item = getItem(jCm);
                    list.add(item);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public VkGroupItem getItem(JSONObject jCm) throws JSONException {
        VkGroupItem item    = new VkGroupItem();

        item.setName(jCm.getString("name"));
        item.setScreenName(jCm.getString("screen_name"));
        // members_count is kept as a string and not parsed to a number.
        item.setMembersCount(jCm.getString("members_count"));
        item.setPhoto(jCm.getString("photo"));

        return item;
    }
}
