/*
 * Shows one earning task and lets the user open its link and then ask the server whether it has
 * been done. The task is picked through intent extras from the per-type list kept in
 * MyApplication, so this screen works on the same list object as the screen that launched it. The
 * check button posts the token and task id in the background. On success, the stored balance is
 * updated, the task leaves the shared list, RESULT_OK is set and the screen closes.
 */
package org.ixrevan.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.ixrevan.android.commons.AbstractAsyncRequestPost;
import org.ixrevan.android.commons.Task;
import org.ixrevan.android.commons.Utils;
import org.json.JSONException;
import org.json.JSONObject;
import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MyApplication;
import org.torrovik.android.commons.TaskTypes;

/**
 * Одно задание из списка VkEarnTasksFragment: открыть объект ВКонтакте и проверить выполнение.
 * Выполненное задание убирается из списка в MyApplication.vkTasks.
 */
public class VkLikeActivity extends Activity {

    public static final String TAG = "VkLikeActivity";

    private final MyApplication application = MyApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vk_like);

        // taskType must be the exact name of a TaskTypes constant; a missing or unknown extra
        // makes valueOf throw here in onCreate.
        final List<Task> tasks = application.vkTasks.get(TaskTypes.valueOf(getIntent().getStringExtra("taskType")));
        // position defaults to 0, so a missing extra selects the first task; an index past the end
        // of the list throws.
        final Task task = tasks.get(getIntent().getIntExtra("position", 0));

        ((TextView) findViewById(R.id.balance)).setText(getIntent().getStringExtra("balance"));
        ((TextView) findViewById(R.id.name)).setText(task.getName());
        ((TextView) findViewById(R.id.reward)).setText(task.getRewardText());
        // Picasso loads the image off the main thread and puts it into the view when it arrives.
        Picasso.with(this).load(task.getImg()).into((ImageView) findViewById(R.id.img));

        findViewById(R.id.balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VkLikeActivity.this, BalanceHistoryActivity.class));
            }
        });

        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task link goes to whichever app handles ACTION_VIEW for it; this screen
                // stays underneath so the user can come back and press check.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(task.getUrl())));
            }
        });

        findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onPostExecute is overridden; it runs on the main thread once the background
                // POST returns.
                new AbstractAsyncRequestPost() {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // The background step returns null on any network or HTTP error.
                        if (result == null) {
                            Toast.makeText(VkLikeActivity.this, "Что то пошло не так...Попробуйте позже!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            if (!resultObject.getBoolean("is_error")) {
                                // The new balance from data.balance is stored in the shared user
                                // data before the task is removed.
                                application.getUserData().setBalance(resultObject.getJSONObject("data").getString("balance"));
                                // Task has no equals override, so remove matches this exact
                                // object; because the list is shared, the launching screen's list
                                // loses it too.
                                tasks.remove(task);
                                // setResult comes before finish so that the launching screen
                                // receives RESULT_OK.
                                setResult(RESULT_OK);
                                Toast.makeText(VkLikeActivity.this, "Задание выполнено!", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // A refusal keeps the screen open, so the user can finish the
                                // action and check again.
                                Toast.makeText(VkLikeActivity.this, resultObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged and the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }.execute(VkLikeActivity.this, Utils.createEntity("token=" + application.getToken() + "&task_id=" + task.getId()), "https://tasks-service.example/api/mobile/v2/tasks/done");
            }
        });
    }
}
