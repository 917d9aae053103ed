/*
 * Reads the "vinners" array, not "data" as the other parsers do, and maps each element to a
 * RandomGameVinner through getRandomGameVinner. An element that throws JSONException is logged and
 * skipped.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.commons.RandomGameVinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomGameVinnersJSONParser {

    public List<RandomGameVinner> parse(JSONObject jObject){

        JSONArray jVinnersArray = null;
        int vinnersCount = 0;

        // Stays null when "vinners" is absent, so parse can return null.
        List<RandomGameVinner> randomGameVinnerList = null;
        try {
            jVinnersArray = jObject.getJSONArray("vinners");
            vinnersCount = jVinnersArray.length();
            randomGameVinnerList  = new ArrayList<>(vinnersCount);

            for(int i=0; i<vinnersCount; i++){
                try {
                    JSONObject jCm = (JSONObject)jVinnersArray.get(i);
                    RandomGameVinner randomGameVinner = getRandomGameVinner(jCm);
                    randomGameVinnerList.add(randomGameVinner);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return randomGameVinnerList;
    }

    /**
     * All four values stay strings, including scores, so no numeric parsing happens here and no
     * NumberFormatException can arise.
     */
    public RandomGameVinner getRandomGameVinner(JSONObject jCm) throws JSONException {
        RandomGameVinner rgv    = new RandomGameVinner();

        rgv.setAvatar(jCm.getString("avatar"));
        // The JSON key "name" feeds setUserName.
        rgv.setUserName(jCm.getString("name"));
        rgv.setScores(jCm.getString("scores"));
        rgv.setWhen(jCm.getString("when"));

        return rgv;
    }
}
