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

		JSONArray jgetStatsList = null;

		// Stays null when "data" is missing or is not an array.
		List<VkGroupItem> bhList = null;
		try {
			/** Getting the parsed data as a JSONArray */
			jgetStatsList = jObject.getJSONArray("data");
			/** Taking each group, parses and adds to list object */

			final int len = jgetStatsList.length();
			bhList = new ArrayList<VkGroupItem>(len);
			for(int i=0; i<len; i++){
				// A group missing any key is logged and skipped.
				try {
					/** Call getItem with the group JSON object to parse it */
					VkGroupItem item = getItem((JSONObject)jgetStatsList.get(i));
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
