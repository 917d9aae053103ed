/*
 * Runs the chat screen as a poll loop. onResume makes a new Timer and schedules UpdateChatTask at
 * once; the task starts an AsyncPostRequest for the list endpoint, and a successful reply appends
 * the messages and schedules the next task three seconds later on the same timer. The loop
 * therefore goes on only while replies succeed: an error reply, a null result or a JSON failure
 * schedules nothing, and polling restarts only at the next onResume. onPause and UpdateChatTask
 * lock on the fragment, so pausing stops both the timer and the poll held in apr. Sent messages
 * use their own request and are appended from the send reply.
 */
package org.ixrevan.android.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.torrovik.android.Fragments.RootWorkFragment;
import org.torrovik.android.adapters.ChatListViewAdapter;
import org.ixrevan.android.commons.AbstractAsyncRequestPost;
import org.ixrevan.android.commons.ChatMessage;
import org.ixrevan.android.commons.ChatMessagesJSONParser;
import org.ixrevan.android.commons.DialogUtility;
import org.ixrevan.android.commons.JsonParser;
import org.ixrevan.android.commons.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    public static final String TAG = "HomeFragment";
    /**
     * Replaced by a new Timer in each onResume and cancelled in onPause; a successful poll
     * schedules the next one on whichever timer this holds.
     */
    private volatile Timer timer;
    /**
     * Null until the first successful poll creates it; later polls and send replies append to its
     * item list.
     */
    private ChatListViewAdapter adapter;
    private Context ctx;
    private MainActivity activity;
    /**
     * Holds only the current poll; a send uses its own local request, so onPause never cancels a
     * message being sent.
     */
    private AsyncPostRequest apr;
    private EditText message;
    private RelativeLayout progressWrapper;
    private RelativeLayout sendMessageWrapper;
    private ListView chatListView;
    private LinearLayout down;
    private RootWorkFragment rootWorkFragment;
    private MyApplication myApplication = MyApplication.getInstance();
    private TextView bBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        ctx = activity.getBaseContext();
        bBalance = (TextView) view.findViewById(R.id.balance);
        // User data may not be loaded yet, and the label then keeps its layout text.
        if(activity.getUserData() != null){
            bBalance.setText(activity.getUserData().getBalance());
        }
        bBalance.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        down = (LinearLayout) view.findViewById(R.id.down);
        // The down strip appears when a poll appends new messages; tapping it hides the strip and
        // jumps to the newest message.
        down.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                down.setVisibility(View.GONE);
                // Posted so the selection runs after any pending layout of the list; index count -
                // 1 is the last message.
                chatListView.post(new Runnable() {
                    @Override
                    public void run() {
                        chatListView.setSelection(adapter.getCount() - 1);
                    }
                });
            }
        });
        chatListView = (ListView) view.findViewById(R.id.chatListView);
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, e.g. first 10, 5 visible and 15 total, so
                // scrolling to the bottom by hand hides the strip just as tapping it does.
                if(firstVisibleItem + visibleItemCount == totalItemCount){
                    down.setVisibility(View.GONE);
                }
            }
        });
        progressWrapper = (RelativeLayout) view.findViewById(R.id.progressWrapper);
        sendMessageWrapper = (RelativeLayout) view.findViewById(R.id.sendMessageWrapper);
        message = (EditText) view.findViewById(R.id.message);
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed and a blank message is not sent; the field is
                // cleared and the keyboard hidden only when something is sent.
                String msg = message.getText() .toString().trim();
                if(msg.length() > 0) {
                    message.setText("");
                    message.clearFocus();
                    MainActivity.hideSoftKeyboard(activity);
                    AsyncPostRequest apr = new AsyncPostRequest(ctx, SEND_CHAT_MESSAGE, false);
                    // Form body, with the text percent-encoded by Uri.encode so characters such as
                    // & or = stay inside the text field.
                    apr.execute(ctx, Utils.createEntity("token=" +  MainActivity.token + "&text=" + Uri.encode(msg)), "https://service.example/api/mobile/v2/misc/send_chat");
                }
            }
        });

        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a message starts a reply: the field gets "name, " with the cursor at its
                // end, and the keyboard is forced open if the field takes focus.
                ChatMessage msg = adapter.getItems().get(i);
                message.setText(msg.getUserName() + ", ");
                message.setSelection(message.getText().length());
                if(message.requestFocus()){
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(message.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        // Runs on every view creation, but the check sends a request only while the application's
        // flag is set.
        checkNeedUpdate();
        activity.updateBalance();

        return view;
    }

    private static final long ONE_SECOND = 1000;

    /**
     * Posts the installed version string to the version endpoint and, when data.need_upgrade is
     * true, asks whether to update: OK calls updateApplication and Cancel does nothing. Any
     * exception while reading the reply, such as a missing key, is swallowed, and so are network
     * errors.
     */
    private void checkNeedUpdate(){
        if(myApplication.isShowNeedUpdateDialog()){
            Map<String, String> params = new HashMap<>();
            params.put("version", Utils.getSoftVersion(ctx));
            Log.d(TAG, new JSONObject(params).toString());

            JsonObjectRequest request = new JsonObjectRequest(
                    "https://service.example/api/mobile/v2/misc/version",
                    new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                boolean needUpgrade = response.getJSONObject("data").getBoolean("need_upgrade");
                                if(needUpgrade){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage("Есть более свежая версия приложения! Обновимся?");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(
                                            android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    activity.updateApplication();
                                                }
                                            });
                                    builder.setNegativeButton(
                                            android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    builder.create();
                                    builder.show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );

            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.addMarker(HomeFragment.TAG);
            myApplication.getRequestQueue().add(request);
            // Cleared as soon as the request is queued, not when it answers, so a failed check is
            // not repeated while the flag stays false.
            myApplication.setShowNeedUpdateDialog(false);
        }
    }

    // Walks back from idx to the newest message that has an id
    private String getLastId(int idx){
        // Precondition: some item at or before idx has a non-empty id. Example: with ids [a, b,
        // null, ""] and idx 3, the "" and the null are passed over and b is returned from index 1.
        String id = adapter.getItems().get(idx).getId();
        if(id == null || id.isEmpty()){
            id = getLastId(idx - 1);
        }
        return id;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Interrupts any in-flight poll and stops the scheduled ones. A cancelled Timer cannot
        // schedule again, which is why onResume builds a new one. Locked against UpdateChatTask,
        // so a poll it starts is either cancelled here or not started at all.
        synchronized (this) {
            if (apr != null) {
                apr.cancel(true);
            }
            timer.cancel();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // A cancelled Timer cannot be reused, so each resume starts a new one; a delay of 0 polls
        // at once.
        timer = new Timer();
        timer.schedule(new UpdateChatTask(), 0);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        MainActivity.hideSoftKeyboard(activity);
    }

    /**
     * Runs on the Timer thread, and not once the fragment has paused. It cancels the previous poll
     * without interrupting it, then asks for every message, or only those after the newest known
     * id.
     */
    class UpdateChatTask extends TimerTask {
        @Override
        public void run() {
            synchronized (HomeFragment.this) {
                if(!isResumed()){
                    return;
                }
                if(apr != null){
                    apr.cancel(false);
                }

                // Read from the list view rather than from the field; before the first successful
                // poll it is null, and the request asks for the whole list without last_id.
                ChatListViewAdapter adapter = (ChatListViewAdapter)chatListView.getAdapter();
                apr = new AsyncPostRequest(ctx, GET_CHAT_MESSAGES, false);
                if(adapter != null && !adapter.getItems().isEmpty()){
                    // Later polls send only the newest known id, and the messages returned are
                    // appended at the end of the list.
                    String id = getLastId(adapter.getItems().size() - 1);
                    apr.execute(ctx, Utils.createEntity("token=" +  MainActivity.token + "&last_id=" + id), "https://service.example/api/mobile/v2/misc/list_chat");
                }else{
                    apr.execute(ctx, Utils.createEntity("token=" +  MainActivity.token), "https://service.example/api/mobile/v2/misc/list_chat");
                }
            }
        }
    }

    /**
     * type picks the branch of onPostExecute that handles the reply; showDialog decides whether a
     * wait dialog is shown, which onPostExecute dismisses.
     */
    private class AsyncPostRequest extends AbstractAsyncRequestPost {

        Dialog dialog;
        boolean showDialog = true;
        Context context;
        int type;

        public AsyncPostRequest(Context context, int type, boolean showDialog){
            this.context = context;
            this.type = type;
            this.showDialog = showDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(showDialog) {
                // dialog stays null when showDialog is false, which the null check in
                // onPostExecute relies on.
                dialog = DialogUtility.getWaitDialog(context, context.getString(R.string.wait_loading), true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog !=null && dialog.isShowing()) dialog.dismiss();
            Log.e(TAG, "" + result);
            try {
                // A null result does nothing, so after a poll no next poll is scheduled.
                if(result != null) {
                    JSONObject resultObject = new JSONObject(result);
                    boolean isError = resultObject.getBoolean("is_error");
                    ChatMessagesJSONParser parser = new ChatMessagesJSONParser();
                    List<ChatMessage> messages;

                    switch (type) {
                        case GET_CHAT_MESSAGES:
                            if (!isError) {
                                messages = parser.parse(resultObject);
                                // First successful poll: builds the adapter over the parsed list,
                                // attaches it to the list view and selects a position past the
                                // last item.
                                if (adapter == null) {
                                    adapter = new ChatListViewAdapter(context, R.layout.chat_list_item, messages);
                                    adapter.registerDataSetObserver(new DataSetObserver() {
                                        @Override
                                        public void onChanged() {
                                            super.onChanged();
                                        }
                                    });
                                    adapter.setListView(chatListView);
                                    chatListView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    chatListView.setSelection(adapter.getItems().size() + 1);
                                } else if (messages != null && !messages.isEmpty()) {
                                    adapter.getItems().addAll(messages);
                                    adapter.notifyDataSetChanged();
                                    down.setVisibility(View.VISIBLE);
                                }
                                progressWrapper.setVisibility(View.GONE);
                                chatListView.setVisibility(View.VISIBLE);
                                sendMessageWrapper.setVisibility(View.VISIBLE);

                                // 3 * ONE_SECOND = 3000 ms after this reply, so each request
                                // starts three seconds after the previous poll answered.
                                timer.schedule(new UpdateChatTask(), 3 * ONE_SECOND);
                            } else {
                                Toast.makeText(activity, JsonParser.parseJsonItem(result, "message"), Toast.LENGTH_LONG).show();
                            }
                            break;
                        // The send reply is parsed as a message list, appended to the adapter, and
                        // the list jumps to its last row, so the sender sees the message before
                        // the next poll.
                        case SEND_CHAT_MESSAGE:
                            Log.d(TAG, result);
                            messages = parser.parse(resultObject);
                            adapter.getItems().addAll(messages);
                            adapter.notifyDataSetChanged();
                            chatListView.setSelection(adapter.getCount() - 1);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request kinds passed to AsyncPostRequest and switched on in onPostExecute.
     */
    public final static int GET_CHAT_MESSAGES = 0;
    public final static int SEND_CHAT_MESSAGE = 1;
}
