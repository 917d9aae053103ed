/*
 * Turns the "data" array of a JSON response into BalanceHistoryItem objects, one per element.
 * parse walks the array and passes each element to getItem. An element that throws JSONException
 * is logged and skipped, so the list can be shorter than the array.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.commons.BalanceHistoryItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceHistoryJSONParser {

    public List<BalanceHistoryItem> parse(JSONObject jObject){

        JSONArray jHistoryArray = null;
        // Stays null if "data" is missing or is not an array, so in that case parse returns null
        // rather than an empty list.
        List<BalanceHistoryItem> list = null;
        try {
            jHistoryArray = jObject.getJSONArray("data");
            int historyItemCount = jHistoryArray.length();
            list  = new ArrayList<>(historyItemCount);
            BalanceHistoryItem item;

            JSONObject jCm;
            for(int i=0; i<historyItemCount; i++){
                try {
                    jCm = (JSONObject)jHistoryArray.get(i);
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

    /**
     * Each getString throws JSONException when its key is missing, so an entry must have "type",
     * "balance" and "date" to be returned. All three are kept as strings.
     */
    public BalanceHistoryItem getItem(JSONObject jCm) throws JSONException {
        BalanceHistoryItem item    = new BalanceHistoryItem();

        item.setType(jCm.getString("type"));
        item.setBalance(jCm.getString("balance"));
        item.setDate(jCm.getString("date"));

        return item;
    }
}
