/*
 * Turns a JSON array of support entries into SupportItem objects with id, theme, last message,
 * avatar and status. An element that lacks a key or has an id that cannot be read as an int is
 * logged and skipped, so the list can be shorter than the array.
 */
package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportListJSONParser {

	/**
	 * Получаем список SupportItem<br>
	 * 
	 * */
	public List<SupportItem> parse(JSONArray jsonArray){

		// Created before the loop, so an empty array yields an empty list, not null.
		List<SupportItem> supportItemList = new ArrayList<SupportItem>();
		
			final int len = jsonArray.length();
			for(int i=0; i<len; i++){
				// Each element has its own try, so one bad element does not stop the rest.
				try {
					/** Call getSupportItem with the item JSON object to parse it */
					SupportItem supportItem = getSupportItem((JSONObject)jsonArray.get(i));
					supportItemList.add(supportItem);

				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}

		return supportItemList;
	}
	

	/** Parsing the support item JSON object */
	public SupportItem getSupportItem(JSONObject jCm)throws JSONException{

		SupportItem supportItem = new SupportItem();
		// getInt throws JSONException when id cannot be read as an int, which drops the element.
		supportItem.setId(jCm.getInt("id"));
		supportItem.setTheme(jCm.getString("theme"));
		supportItem.setLastMessage(jCm.getString("last_message"));
		supportItem.setAvatar(jCm.getString("avatar"));
		supportItem.setStatus(jCm.getString("status"));

		return supportItem;
	}
}
