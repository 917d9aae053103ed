package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkGroupJSONParser {

	/**
	 * Получаем список VkGroupItem<br>
	 * 
	 * */
	public List<VkGroupItem> parse(JSONObject jObject){

		JSONArray jGroupArray = null;

		// Stays null when "data" is missing or is not an array.
		List<VkGroupItem> list = null;
		try {
			/** Getting the parsed data as a JSONArray */
			jGroupArray = jObject.getJSONArray("data");
			/** Taking each group, parses and adds to list object */

			final int len = jGroupArray.length();
			list = new ArrayList<VkGroupItem>(len);
			for(int i=0; i<len; i++){
				// A group missing any key is logged and skipped.
				try {
					/** Call getItem with the group JSON object to parse it */
					VkGroupItem item = getItem((JSONObject)jGroupArray.get(i));
					list.add(item);

				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	

	/** Parsing the VK group JSON object */
	public VkGroupItem getItem(JSONObject jCm)throws JSONException{

		VkGroupItem item = new VkGroupItem();
		item.setName(jCm.getString("name"));
		item.setScreenName(jCm.getString("screen_name"));
		// "members_count" is kept as text, so it is not checked to be numeric here.
		item.setMembersCount(jCm.getString("members_count"));
		item.setPhoto(jCm.getString("photo"));

		return item;
	}
}
