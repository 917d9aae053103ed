/*
 * Shows one task list for the TaskTypes named in the "type" argument, using a per-type cache in
 * MyApplication.vkTasks and falling back to a network request. onCreateView shows a cached
 * non-empty list at once, shows the reload panel for a cached empty list, and calls loadTasks when
 * the type has no cache entry. loadTasks posts a JSON request through the application's request
 * queue and, on success, stores the parsed list in the cache and rebinds the adapter.
 * Swipe-to-refresh, the reload panel and onResume all lead back into loadTasks. Tapping a row
 * starts VkLikeActivity for a result, through the parent fragment when there is one.
 */
package org.ixrevan.android.Fragments.earn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.torrovik.android.Fragments.RootWorkFragment;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.torrovik.android.UserData;
import org.ixrevan.android.VkLikeActivity;
import org.torrovik.android.adapters.TasksListViewAdapter;
import org.ixrevan.android.commons.Task;
import org.torrovik.android.commons.TaskTypes;
import org.ixrevan.android.commons.TasksJSONParser;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Логика с работой тасков, а не с работой свайпера. Один фрагмент обрабатывает type тасков для всех вкладок.
 */

public class VkEarnTasksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "VkEarnTasksFragment";
    public static final int GET_TASKS = 0;
    /**
     * Static, so every instance shares it: it holds the last successfully parsed list from
     * whichever tab's response arrived most recently, whatever its type.
     */
    public static List<Task> taskList;

    private final MyApplication application = MyApplication.getInstance();
    private Context ctx;
    private MainActivity activity;
    private RootWorkFragment rootWorkFragment;
    private RelativeLayout loading;
    private RelativeLayout reload;
    private ImageView refreshImg;
    private TaskTypes taskType;
    private SwipeRefreshLayout refresh;
    private Animation animationRotateCenter;

    private ListView mListView;


    long start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_vk_earn_task_list, container, false);
        // Arguments must be present and carry "type"; VkEarnFragment.createFragmentPagerItem
        // supplies them.
        String type = getArguments().getString("type");
        mListView = (ListView) view.findViewById(R.id.listview);
        reload = (RelativeLayout) view.findViewById(R.id.reload);
        refreshImg = (ImageView) view.findViewById(R.id.refresh_img);
        loading = (RelativeLayout) view.findViewById(R.id.loading);
        ctx = view.getContext();
        animationRotateCenter = AnimationUtils.loadAnimation(ctx, R.anim.rotate_center);

        //обновляемость списка заданий
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // Passing this routes swipe gestures to onRefresh, which reloads the current type.
        refresh.setOnRefreshListener(this);

        activity = (MainActivity) getActivity();
        final UserData userData = activity.getUserData();

        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        taskType = TaskTypes.valueOf(type);

        start = System.currentTimeMillis();

        //получаем список заданий из application
        List<Task> tasks = application.vkTasks.get(taskType);

        //списка не оказалось, делаем запрос на сервер
        if( tasks == null ) {
            // A null entry means this type has never been fetched. An empty list means it was
            // fetched and came back with no tasks, so that case shows the reload panel without a
            // request.
            loadTasks(taskType);
        }
        else {
            if( !tasks.isEmpty() ) {
                TasksListViewAdapter adapter = new TasksListViewAdapter(ctx, R.layout.task_list_item_new, tasks);
                adapter.setListView(mListView);
                mListView.setAdapter(adapter);
                loading.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            else {
                loading.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VkLikeActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("taskType", taskType.name());
                // The balance is read at tap time from the UserData captured in onCreateView.
                intent.putExtra("balance", userData.getBalance());

                // Started from the parent fragment when one exists, so request code 511 comes back
                // to that fragment's onActivityResult and not to this one.
                getActivityStarterFragment().startActivityForResult(intent, 511);
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spin gives feedback while loadTasks runs; nothing here stops it when the
                // response arrives.
                refreshImg.startAnimation(animationRotateCenter);
                loadTasks(taskType);
            }
        });

        view.findViewById(R.id.bOffers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootWorkFragment.showOfferwall();
            }
        });

        view.findViewById(R.id.bOffersVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootWorkFragment.showOfferVideo();
            }
        });

        return view;
    }

    private void loadTasks(final TaskTypes type){
        //загружаем список заданий
        Map<String, String> params = new HashMap<>();
        // The server receives type.getType(), while the cache key is the enum constant itself.
        params.put("token", application.getToken());
        params.put("type", type.getType());

        // Because a non-null JSON body is given, Volley's JsonObjectRequest sends this as a POST
        // with the two string fields.
        JSONObject jsonObj = new JSONObject(params);
        JsonObjectRequest jsonReq = new JsonObjectRequest(
                "https://tasks-service.example/api/mobile/v2/tasks/list",
                jsonObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // is_error decides between showing the parsed list and showing the
                            // server's message in a toast.
                            boolean isError = response.getBoolean("is_error");
                            // Runs before the error branch, so the swipe spinner stops on both
                            // success and server-side error.
                            refresh.setRefreshing(false);
                            if (!isError) {
                                Log.d(TAG, " response.toString: " + response.toString());
                                loading.setVisibility(View.GONE);
                                TasksJSONParser jsonParser = new TasksJSONParser();
                                List<Task> tasks = jsonParser.parse(response);
                                taskList = tasks;
                                // An empty result hides the list and shows the reload panel
                                // instead.
                                if( tasks.isEmpty() ){
                                    mListView.setVisibility(View.GONE);
                                    reload.setVisibility(View.VISIBLE);
                                    if( application.vkTasks.get(type) != null ){
                                        reload.setVisibility(View.VISIBLE);
                                    }
                                }
                                else{
                                    mListView.setVisibility(View.VISIBLE);
                                    reload.setVisibility(View.GONE);
                                }
                                //сохраняем задания в application
                                application.vkTasks.put(type, tasks);

                                // The adapter is rebuilt on every success, even for an empty list,
                                // so onResume's adapter check then passes.
                                TasksListViewAdapter adapter = new TasksListViewAdapter(ctx, R.layout.task_list_item_new, tasks);
                                adapter.setListView(mListView);
                                mListView.setAdapter(adapter);
                            } else {
                                // On a server error the visibility of the list and the loading
                                // panel is left unchanged.
                                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; the panels stay as they were.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refresh.setRefreshing(false);
                // A list on screen stays; else the reload panel offers another try.
                loading.setVisibility(View.GONE);
                reload.setVisibility(mListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The toast shows Volley's error text, such as a timeout or no-connection error.
                Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
            }
        });

        // Volley's policy starts with a 5000 ms timeout and retries up to 3 times, each time
        // adding the current timeout times the multiplier (1 by default): 5000, 10000, 20000 and
        // 40000 ms over four attempts at most.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, which the view updates inside them
        // require.
        application.getRequestQueue().add(jsonReq);
    }

    /**
     * When this fragment sits inside VkEarnFragment's pager, getParentFragment returns that host;
     * otherwise this fragment starts the activity itself.
     */
    private Fragment getActivityStarterFragment(){
        return getParentFragment() != null ? getParentFragment() : this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter check skips the first resume after a request-only start, because no adapter
        // exists until the response binds one.
        if( mListView != null && mListView.getAdapter() != null ){
            List<Task> tasks = application.vkTasks.get(taskType);
            if( tasks != null && !tasks.isEmpty() ) {
                TasksListViewAdapter adapter = (TasksListViewAdapter) mListView.getAdapter();
                // A non-empty cache entry only needs its rows redrawn, for example after
                // VkLikeActivity returns.
                adapter.notifyDataSetChanged();
            }
            else{
                // A missing or empty cache entry hides the list, shows the reload panel and
                // fetches again; an entry cached empty by an earlier response therefore triggers a
                // request on every resume.
                mListView.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
                loadTasks(taskType);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped by loadTasks' callbacks once a response or error arrives.
        loadTasks(taskType);
    }

}
