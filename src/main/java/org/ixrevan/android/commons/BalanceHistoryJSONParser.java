package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceHistoryJSONParser {

	/**
	 * Получаем список BalanceHistoryItem<br>
	 * 
	 * */
	public List<BalanceHistoryItem> parse(JSONObject jObject){

		JSONArray jTaskList = null;

		// Stays null if "data" is missing or is not an array, so callers must handle a null
		// result.
		List<BalanceHistoryItem> bhList = null;
		try {
			/** Getting the parsed data as a JSONArray */
			jTaskList = jObject.getJSONArray("data");
			/** Taking each item, parses and adds to list object */

			final int len = jTaskList.length();
			bhList = new ArrayList<BalanceHistoryItem>(len);
			for(int i=0; i<len; i++){
				// An item with a missing key is logged and skipped; the other items still parse in
				// order.
				try {
					/** Call getItem with the item JSON object to parse it */
					BalanceHistoryItem chatMessage = getItem((JSONObject)jTaskList.get(i));
					bhList.add(chatMessage);

				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bhList;
	}
	

	/** Parsing the balance history item JSON object */
	public BalanceHistoryItem getItem(JSONObject jCm)throws JSONException{

		// All three keys are required; if any is absent, the whole item is dropped.
		BalanceHistoryItem cm = new BalanceHistoryItem();
		cm.setType(jCm.getString("type"));
		cm.setBalance(jCm.getString("balance"));
		cm.setDate(jCm.getString("date"));

		return cm;
	}
}
