/*
 * Lists the user's own tasks from a server and lets the user edit, pause or start, or delete each
 * one. onCreateView wires the shared balance header, sets tap and long-press handlers on the list,
 * and starts a GET_MY_TASKS request. The nested AsyncPostRequest parses that reply into a new
 * MyTasksListViewAdapter. Every later action posts the stored token plus task data. An edit or a
 * status change reloads the list once its reply is processed, and a delete reloads it only through
 * handleError. The list handlers use the adapter field, which exists only after a GET_MY_TASKS
 * reply has been handled.
 */
package org.torrovik.android.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.torrovik.android.adapters.MyTasksListViewAdapter;
import org.ixrevan.android.commons.InputFilterMinMax;
import org.torrovik.android.commons.OtherUtils;
import org.ixrevan.android.commons.Task;
import org.ixrevan.android.commons.Utils;
import org.ixrevan.android.R;
import org.json.JSONObject;

import java.util.List;

public class MyOrdersFragment extends Fragment {

    public static final String TAG = "MyOrdersFragment";

    /**
     * Taken from the application singleton when the fragment is constructed; every request reads
     * the token from it at send time.
     */
    private MyApplication application = MyApplication.getInstance();

    private ListView tasksListView;
    private RelativeLayout progressWrapper;
    private RootWorkFragment rootWorkFragment;
    private Context ctx;
    private MainActivity activity;
    private TextView bBalance;
    private MyTasksListViewAdapter adapter;
    /**
     * Request codes stored as taskId in AsyncPostRequest; responseProcessing and handleError
     * switch on them to decide what a reply means and whether to reload.
     */
    public static final int GET_MY_TASKS = 0;
    public static final int DELETE_TASK = 1;
    public static final int CHANGE_STATUS_TASK = 2;
    public static final int EDIT_TASK = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_random, container, false);

        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        ctx = activity.getBaseContext();

        bBalance = (TextView) view.findViewById(R.id.action_bar);
        if (activity.getUserData() != null) {
            bBalance.setText(activity.getUserData().getBalance());
        }

        bBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(in);
            }
        });

        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        tasksListView = (ListView) view.findViewById(R.id.getBonus);

        tasksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows can only be tapped once the GET_MY_TASKS reply has set the adapter on the
                // list, so the adapter is non-null here.
                final Task task = adapter.getItem(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle("Редактирование задания");
                View promptsView = LayoutInflater.from(activity).inflate(R.layout.activity_main, null);
                builder.setView(promptsView);

                TextView link = (TextView) promptsView.findViewById(R.id.submit_area);

                SpannableString content = new SpannableString(task.getUrl());
                // The underline spans the whole URL, from 0 to its length, so the text reads as a
                // link; tapping it opens the URL through an ACTION_VIEW intent.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                link.setText(content);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(task.getUrl()));
                        startActivity(i);
                    }
                });

                final EditText count = (EditText) promptsView.findViewById(R.id.search_go_btn);
                // Typing is limited by InputFilterMinMax with the bounds "1" and "999". An empty
                // field still reaches the OK handler.
                count.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});

                TextView price = (TextView) promptsView.findViewById(R.id.search_voice_btn);
                price.setText(task.getRewardText());

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // An empty or non-numeric field makes Integer.valueOf throw, and the
                            // catch turns that into a toast, so no request is sent. Otherwise the
                            // edit always posts status=1 with the task's id, type and new count.
                            // For example, typing 25 for task 7 sends task_id=7, the type and
                            // all_count=25.
                            Integer allCount = Integer.valueOf(count.getText().toString());
                            new AsyncPostRequest(MyOrdersFragment.this, ctx, EDIT_TASK, false).execute(ctx,
                                    Utils.createEntity("token=" + application.getToken() + "&task_id="+task.getId() + "&type="+task.getType() + "&all_count="+allCount + "&status=1"),
                                    "https://promo-site.example/api/mobile/v2/tasks/edit");
                        } catch (Exception e) {
                            Toast toast = Toast.makeText(activity, "Укажите верное значение для поля количество.", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The dialog is cancelled by hand, so the keyboard opened for the count
                        // field is hidden using that field's window token.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(count.getWindowToken(), 0);
                    }
                });

                builder.show();

            }
        });

        tasksListView.setLongClickable(true);

        tasksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                final Task task = adapter.getItem(i);
                // The position is copied into a final local so the later menu callback removes the
                // row that was long-pressed.
                final int idx = i;
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,
                        android.R.layout.select_dialog_singlechoice);
                // The first entry's label depends on whether status equals 1. Both labels send the
                // same changeStatus request, which carries only the token and task id and no
                // target status.
                if (task.getStatus() == 1)
                    arrayAdapter.add("Приостановить");
                else
                    arrayAdapter.add("Запустить");
                arrayAdapter.add("Удалить");

                builderSingle.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the entry in arrayAdapter: 0 is the status toggle
                        // and 1 is delete. The cancel button has its own listener and never
                        // reaches this switch.
                        switch (which){
                            case 0:
                                new AsyncPostRequest(MyOrdersFragment.this, ctx, CHANGE_STATUS_TASK, false).execute(ctx,
                                        Utils.createEntity("token=" + application.getToken() + "&task_id=" + task.getId()),
                                        "https://promo-site.example/api/mobile/v2/tasks/changeStatus");
                                break;
                            case 1:
                                // The row is removed locally before the request is sent, using the
                                // position captured at long press. A DELETE_TASK success only
                                // shows a toast; an error or another status reloads the list.
                                adapter.getItems().remove(idx);
                                adapter.notifyDataSetChanged();
                                new AsyncPostRequest(MyOrdersFragment.this, ctx, DELETE_TASK, false).execute(ctx,
                                        Utils.createEntity("token=" + application.getToken() + "&task_id=" + task.getId()),
                                        "https://promo-site.example/api/mobile/v2/tasks/delete");
                                break;
                        }
                    }
                });
                builderSingle.show();
                // Returning true consumes the long press, so the item click dialog does not also
                // open.
                return true;
            }
        });

        // Assigned before the first request below starts, so setVisibleProgressBar can reach it.
        progressWrapper = (RelativeLayout) view.findViewById(R.id.edit_query);

        // Initial load with showDialog false. The reply builds the adapter that every list handler
        // depends on.
        new AsyncPostRequest(this, ctx, GET_MY_TASKS, false).execute(ctx, Utils.createEntity("token=" + application.getToken()),
                "https://promo-site.example/api/mobile/v2/tasks/my");

        return view;
    }

    /**
     * A static nested request class that reaches the fragment only through the explicit field. It
     * sets the inherited taskId to one of the request codes, and the overrides below branch on it.
     */
    private static class AsyncPostRequest extends BasePostRequest {
        MyOrdersFragment fragment;

        public AsyncPostRequest(MyOrdersFragment fragment, Context ctx, int taskId, boolean showDialog) {
            super(ctx, showDialog);
            this.fragment = fragment;
            this.taskId = taskId;
        }

        @Override
        protected void responseProcessing(String result, Context ctx) throws Exception {
            switch (taskId) {
                case GET_MY_TASKS:
                    // Each load builds a fresh adapter from the parsed list, replacing the old
                    // one. Row positions captured earlier therefore refer only to the list that
                    // was shown when they were taken.
                    List<Task> items = OtherUtils.parseMyTasks(ctx, result, fragment);
                    fragment.adapter = new MyTasksListViewAdapter(ctx, items);

                    fragment.tasksListView.setAdapter(fragment.adapter);
                    break;

                case DELETE_TASK:
                    // Only the DELETE_TASK reply body is examined here; a toast confirms success
                    // and the list is not reloaded, because the row was already removed.
                    JSONObject jsonObj = new JSONObject(result);
                    // getString throws if "status" is missing. Any value other than "ok"
                    // (case-insensitive) reloads the list, where the task still stands.
                    String status = jsonObj.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        Toast toast = Toast.makeText(ctx, "Вы успешно удалили задание. Деньги, с учетом комиссии, возвращены на баланс.", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        handleError(null, ctx);
                    }
                    break;

                // For a status change or an edit, the reply body is not read. The list is simply
                // fetched again, this time with showDialog true, unlike the first load.
                case CHANGE_STATUS_TASK:
                    new AsyncPostRequest(fragment, ctx, GET_MY_TASKS, true).execute(ctx, Utils.createEntity("token=" + fragment.application.getToken()),
                            "https://promo-site.example/api/mobile/v2/tasks/my");
                    break;

                case EDIT_TASK:
                    new AsyncPostRequest(fragment, ctx, GET_MY_TASKS, true).execute(ctx, Utils.createEntity("token=" + fragment.application.getToken()),
                            "https://promo-site.example/api/mobile/v2/tasks/my");
                    break;
            }

        }

        @Override
        protected void handleError(String message, Context ctx) {
            // The DELETE_TASK branch passes null so that no toast appears. A non-null message is
            // shown first.
            if (message != null) {
                Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
                toast.show();
            }
            // Only a failed delete reloads the list. This restores the row that was removed
            // locally before the request was sent.
            if (taskId == DELETE_TASK) {
                new AsyncPostRequest(fragment, ctx, GET_MY_TASKS, false).execute(ctx, Utils.createEntity("token=" + fragment.application.getToken()),
                        "https://promo-site.example/api/mobile/v2/tasks/my");
            }
        }

        @Override
        protected void setVisibleProgressBar(boolean showProgressBar) {
            // Called with true to show the progress wrapper and false to hide it completely with
            // GONE, so it takes no layout space.
            if (showProgressBar) {
                //чтоб анимация крутилась
                fragment.progressWrapper.setVisibility(View.VISIBLE);
            } else {
                fragment.progressWrapper.setVisibility(View.GONE);
            }
        }
    }

}
