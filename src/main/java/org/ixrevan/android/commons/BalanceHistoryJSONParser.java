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

		JSONArray jHistoryArray = null;

		// Stays null if "data" is missing or is not an array, so callers must handle a null
		// result.
		List<BalanceHistoryItem> bhList = null;
		try {
			/** Getting the parsed data as a JSONArray */
			jHistoryArray = jObject.getJSONArray("data");
			/** Taking each item, parses and adds to list object */

			final int len = jHistoryArray.length();
			bhList = new ArrayList<BalanceHistoryItem>(len);
			for(int i=0; i<len; i++){
				// An item with a missing key is logged and skipped; the other items still parse in
				// order.
				try {
					/** Call getItem with the item JSON object to parse it */
					BalanceHistoryItem item = getItem((JSONObject)jHistoryArray.get(i));
					bhList.add(item);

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
		BalanceHistoryItem item = new BalanceHistoryItem();
		item.setType(jCm.getString("type"));
		item.setBalance(jCm.getString("balance"));
		item.setDate(jCm.getString("date"));

		return item;
	}
}
