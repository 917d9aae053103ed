package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomGameVinnersJSONParser {

	/**
	 * Получаем список RandomGameVinner<br>
	 * 
	 * */
	public List<RandomGameVinner> parse(JSONObject jObject){

		JSONArray jVinnersArray = null;

		// Stays null when "vinners" is missing or is not an array.
		List<RandomGameVinner> randomGameVinnerList = null;
		try {
			/** Getting the parsed data as a JSONArray */
			jVinnersArray = jObject.getJSONArray("vinners");
			/** Taking each winner, parses and adds to list object */

			final int len = jVinnersArray.length();
			randomGameVinnerList = new ArrayList<RandomGameVinner>(len);
			for(int i=0; i<len; i++){
				// A winner entry that fails to parse is logged and skipped.
				try {
					/** Call getRandomGameVinner with the winner JSON object to parse it */
					RandomGameVinner randomGameVinner = getRandomGameVinner((JSONObject)jVinnersArray.get(i));
					randomGameVinnerList.add(randomGameVinner);

				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return randomGameVinnerList;
	}
	

	/** Parsing the winner JSON object */
	public RandomGameVinner getRandomGameVinner(JSONObject jCm)throws JSONException{

		// "scores" and "when" are kept as text and are not parsed.
		RandomGameVinner rgv = new RandomGameVinner();
		rgv.setAvatar(jCm.getString("avatar"));
		// The "name" key fills the user name field.
		rgv.setUserName(jCm.getString("name"));
		rgv.setScores(jCm.getString("scores"));
		rgv.setWhen(jCm.getString("when"));

		return rgv;
	}
}
