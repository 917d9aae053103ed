/*
 * Helper for MyOrdersFragment. parseMyTasks turns the tasks/my reply into Task objects through
 * MyTasksJSONParser. Only if parsing succeeds does it show the fragment's getBonus view, so the
 * fragment's view must still exist when this is called.
 */
package org.torrovik.android.commons;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.ixrevan.android.R;
import org.ixrevan.android.commons.Task;
import org.json.JSONException;
import org.json.JSONObject;
import org.torrovik.android.Fragments.MyOrdersFragment;

public class OtherUtils {

    /**
     * Parses the tasks/my reply into the user's tasks and shows the fragment's task list (the
     * progress is hidden by BasePostRequest).
     */
    public static List<Task> parseMyTasks(Context ctx, String result, MyOrdersFragment fragment) throws JSONException {
        List<Task> tasks = new MyTasksJSONParser().parse(new JSONObject(result));
        fragment.getView().findViewById(R.id.getBonus).setVisibility(View.VISIBLE);
        return tasks;
    }
}
