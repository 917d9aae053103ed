package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksJSONParser {

	/**
	 * Получаем список Task<br>
	 * 
	 * */
	public List<Task> parse(JSONObject jObject){

		JSONArray jTaskList = null;

		// The result is an immutable empty list if "data" is missing; otherwise it is a fresh
		// ArrayList.
		List<Task> taskList = Collections.emptyList();
		try {
			/** Getting the parsed data as a JSONArray */
			jTaskList = jObject.getJSONArray("data");
			/** Taking each task, parses and adds to list object */

			final int len = jTaskList.length();
			taskList = new ArrayList<Task>(len);
			for(int i=0; i<len; i++){
				// A task with a missing key is logged and dropped.
				try {
					/** Call getTask with the task JSON object to parse it */
					Task task = getTask((JSONObject)jTaskList.get(i));
					taskList.add(task);

				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return taskList;
	}


	/** Parsing the task JSON object */
	private Task getTask(JSONObject jTask)throws JSONException{

		// Status and completion are not set.
		Task task = new Task();
		
		// "id" and "reward" arrive as text and are converted, so both must be numeric. "reward"
		// must also fit in an int.
		task.setId(Long.valueOf(jTask.getString("id")));
		task.setImg(jTask.getString("img"));
		task.setName(jTask.getString("name"));
		task.setReward(Integer.valueOf(jTask.getString("reward")));
		task.setRewardText(jTask.getString("reward_text"));
		task.setType(jTask.getString("type"));
		task.setUrl(jTask.getString("object"));
			

		return task;
	}
}
