/*
 * Builds short-form Task objects from the "data" array of a JSON object, with id, image, name,
 * reward, reward text and type. Elements that throw JSONException are logged and skipped. If
 * "data" is missing, parse returns the immutable empty list.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixrevan.android.commons.Task;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksJSONParser {

    public List<Task> parse(JSONObject jObject){
        JSONArray jTasks = null;
        int taskCount = 0;

        List<Task> taskList = Collections.emptyList();
        try {
            jTasks = jObject.getJSONArray("data");
            taskCount = jTasks.length();
            taskList  = new ArrayList<>(taskCount);
            Task task;

            for(int i = 0; i < taskCount; i++){
                try {
                    task = getTask((JSONObject)jTasks.get(i));
                    taskList.add(task);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskList;
    }

    /**
     * Unlike MyTasksJSONParser, it does not set url, status or completion.
     */
    private Task getTask(JSONObject jTask) throws JSONException {
        Task task   = new Task();
        task.setId(Long.valueOf(jTask.getString("id")));
        task.setImg(jTask.getString("img"));
        task.setName(jTask.getString("name"));
        // reward arrives as a string and goes through Integer.valueOf, so "15" becomes 15. A
        // non-numeric value throws NumberFormatException, which parse does not catch.
        task.setReward(Integer.valueOf(jTask.getString("reward")));
        task.setRewardText(jTask.getString("reward_text"));
        task.setType(jTask.getString("type"));
        return task;
    }
}
