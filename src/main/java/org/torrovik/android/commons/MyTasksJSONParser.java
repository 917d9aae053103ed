/*
 * Builds full Task objects from the "data" array of a JSON response, including url, status and
 * completion. parse calls getTask for each element and logs and skips entries that throw
 * JSONException. If "data" is missing, the result is the immutable Collections.emptyList(), so
 * callers cannot add to it in that case.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixrevan.android.commons.Task;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTasksJSONParser {

    public List<Task> parse(JSONObject jObject){
        JSONArray jTasks = null;
        int taskCount = 0;

        List<Task> taskList = Collections.emptyList();
        try {
            jTasks = jObject.getJSONArray("data");
            taskCount = jTasks.length();
            taskList  = new ArrayList<>(taskCount);
            Task task;

            for(int i=0; i<taskCount; i++){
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

    private Task getTask(JSONObject jTask) throws JSONException {
        Task task   = new Task();
        // The id is read as a string and converted with Long.valueOf. A non-numeric id throws
        // NumberFormatException, which the JSONException handlers in parse do not catch.
        task.setId(Long.valueOf(jTask.getString("id")));
        task.setImg(jTask.getString("img"));
        task.setName(jTask.getString("name"));
        // reward and status are read with getInt, while TasksJSONParser parses reward from a
        // string.
        task.setReward(jTask.getInt("reward"));
        task.setRewardText(jTask.getString("reward_text"));
        task.setType(jTask.getString("type"));
        // The JSON key "object" supplies the task URL.
        task.setUrl(jTask.getString("object"));
        task.setStatus(jTask.getInt("status"));
        task.setCompleted(jTask.getString("completed"));
        task.setStatusText(jTask.getString("status_text"));
        return task;
    }
}
