package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTasksJSONParser {

	/**
	 * Получаем список Task<br>
	 * 
	 * */
	public List<Task> parse(JSONObject jObject){

		JSONArray jTaskList = null;

		// The result is an immutable empty list when "data" is missing, so callers must not add to
		// it in that case.
		List<Task> taskList = Collections.emptyList();
		try {
			/** Getting the parsed data as a JSONArray */
			jTaskList = jObject.getJSONArray("data");
			/** Taking each task, parses and adds to list object */

			final int len = jTaskList.length();
			taskList = new ArrayList<Task>(len);
			for(int i=0; i<len; i++){
				// A task with a missing key, or a non-integer reward or status, is logged and left out of
				// the list.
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

		Task task = new Task();

		// "id" is read as text and then parsed, so it must be a whole number that fits in a long.
		task.setId(Long.valueOf(jTask.getString("id")));
		task.setImg(jTask.getString("img"));
		task.setName(jTask.getString("name"));
		// "reward" and "status" must be integers or numeric strings.
		task.setReward(jTask.getInt("reward"));
		task.setRewardText(jTask.getString("reward_text"));
		task.setType(jTask.getString("type"));
		// The "object" key supplies the task URL.
		task.setUrl(jTask.getString("object"));
		task.setStatus(jTask.getInt("status"));
		task.setCompleted(jTask.getString("completed"));
		task.setStatusText(jTask.getString("status_text"));	

		return task;
	}
}
