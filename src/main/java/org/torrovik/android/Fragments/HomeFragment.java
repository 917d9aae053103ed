/*
 * Runs the chat screen. While the fragment is resumed it polls the server for messages and appends
 * them to a ChatListViewAdapter, and it sends typed messages, both through the nested
 * AsyncPostRequest. onResume creates a fresh Timer and runs an UpdateChatTask at once; each
 * processed poll reply schedules the next task three seconds later, so polling is a chain rather
 * than a fixed-rate timer. onPause and UpdateChatTask lock the fragment, so no new poll starts
 * once pause has cancelled the running request and the timer. On creation it may also offer an app
 * upgrade and asks MainActivity to refresh the balance.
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
import org.torrovik.android.adapters.ChatListViewAdapter;
import org.ixrevan.android.commons.ChatMessage;
import org.ixrevan.android.commons.Utils;
import org.torrovik.android.commons.ChatMessagesJSONParser;
import org.ixrevan.android.R;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	
	/**
	 * Task ids passed to AsyncPostRequest; they choose the branch in responseProcessing.
	 */
	public static final int GET_CHAT_MESSAGES = 0;
	public static final int SEND_CHAT_MESSAGE = 1;

    public static final String TAG = "HomeFragment";

    /**
     * In milliseconds, for Timer delays; 3 * ONE_SECOND gives the 3000 ms gap between polls.
     */
    private static final long ONE_SECOND = 1000;

	/**
	 * The most recent poll request; replaced on every tick and cancelled in onPause, always while
	 * holding the fragment lock.
	 */
	private AsyncPostRequest apr;
	/**
	 * Null until the first poll reply builds it; the send reply, item taps and the jump view all
	 * read it.
	 */
	private ChatListViewAdapter adapter;
	private EditText message;
	private MainActivity activity;
	private Context ctx;
	private LinearLayout down;
	private RelativeLayout sendMessageWrapper;
	private MyApplication myApplication = MyApplication.getInstance();
	private ListView chatListView;
	private RootWorkFragment rootWorkFragment;
	/**
	 * Replaced on each onResume; a reply schedules its next poll on whichever Timer is current at
	 * that moment.
	 */
	private volatile Timer timer;
	private RelativeLayout progressWrapper;
    private TextView bBalance;
	
    public HomeFragment() {}
 
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Get container View of XML
        View rootView = inflater.inflate(R.layout.expandable_list_item_1, container, false);
        super.onCreate(savedInstanceState);

		activity = (MainActivity) getActivity();
		rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        // This base context is passed to every request and to the adapter.
        ctx = activity.getBaseContext();

        bBalance = (TextView) rootView.findViewById(R.id.action_bar);
        // Unlike the other screens, the balance is set only when the activity already holds user
        // data.
        if(activity.getUserData() != null)
            bBalance.setText(activity.getUserData().getBalance());
        bBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(i);
            }
        });

        rootView.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

		down = (LinearLayout) rootView.findViewById(R.id.update);
		down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The jump view hides itself, and the scroll to the last row is posted so it runs
                // after any pending list layout.
                down.setVisibility(View.GONE);
                chatListView.post(new Runnable() {
                    @Override
                    public void run() {
                        chatListView.setSelection(adapter.getCount() - 1);
                    }
                });
            }
        });
		
		chatListView = (ListView) rootView.findViewById(R.id.go_to_site);
		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen; for example, first 10, visible 5 and total
                // 15 means the list is at the bottom, so the new-messages view is hidden.
                if(firstVisibleItem + visibleItemCount == totalItemCount){
                    down.setVisibility(View.GONE);
                }
            }
        });
		
		progressWrapper = (RelativeLayout) rootView.findViewById(R.id.edit_query);
		sendMessageWrapper = (RelativeLayout) rootView.findViewById(R.id.menu_row_item);
		message = (EditText) rootView.findViewById(R.id.rateWrap);

        rootView.findViewById(R.id.evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so a blank or whitespace-only message sends nothing and
                // keeps the field unchanged.
                String msg = message.getText().toString().trim();
                if(msg.length() > 0){
                    message.setText("");
                    message.clearFocus();
                    activity.hideSoftKeyboard(activity);
                    // Each send uses its own request, separate from apr, so onPause does not
                    // cancel a send.
                    AsyncPostRequest sendRequest = new AsyncPostRequest(HomeFragment.this, ctx, SEND_CHAT_MESSAGE, false);
                    // The form body joins fields with & and =, so the text goes through Uri.encode
                    // to keep those characters from splitting fields; the token is the static
                    // MainActivity.token.
                    sendRequest.execute(ctx, Utils.createEntity("token=" + MainActivity.token + "&text=" + Uri.encode(msg)), "https://portal.example/api/mobile/v2/misc/send_chat");
                }
            }
        });
        
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                // Tapping a row puts "name, " in the field with the cursor at the end, then forces
                // the soft keyboard open if the field takes focus.
                ChatMessage msg = adapter.getItems().get(position);
                message.setText(msg.getUserName() + ", ");
				message.setSelection(message.getText().length());
				if(message.requestFocus()){                            
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInputFromWindow(message.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
            }
        });
        
        checkNeedUpdate();

        // Runs after the upgrade check is queued; neither call waits for the other.
        activity.updateBalance();

        return rootView;
    }

    /**
     * Runs only while the application flag is set, and clears it once the request is queued, so
     * the upgrade dialog is attempted at most once until the flag is set again. Parse and network
     * errors are swallowed and no dialog appears.
     */
    private void checkNeedUpdate() {
        if(myApplication.isShowNeedUpdateDialog()){
            Map<String, String> params = new HashMap<>();
            params.put("version", Utils.getSoftVersion(ctx));
            Log.d(TAG, new JSONObject(params).toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest("http://portal.example/api/mobile/v2/misc/version", new JSONObject(params),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                boolean needUpgrade = response.getJSONObject("data").getBoolean("need_upgrade");
                                if (needUpgrade) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage("Есть более свежая версия приложения! Обновимся?");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // OK hands off to MainActivity.updateApplication; the
                                            // negative button only closes the dialog.
                                            activity.updateApplication();
                                        }
                                    });
                                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {}
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonRequest.addMarker(TAG);
            myApplication.getRequestQueue().add(jsonRequest);
            myApplication.setShowNeedUpdateDialog(false);
        }
    }

    /**
     * Runs on the Timer's thread and starts one poll; the next poll is scheduled by the reply, not
     * by this task.
     */
    class UpdateChatTask extends TimerTask {

		@Override
		public void run() {
			// Holding the fragment lock keeps this check and the request start from interleaving
			// with onPause.
			synchronized (HomeFragment.this) {
				// Not once the fragment has paused: onPause holds the same lock.
				if (!isResumed()) {
					return;
				}

				if(apr != null){
					// The previous poll is cancelled without interruption before it is replaced.
					apr.cancel(false);
				}

				// Read from the list view, not the field; once the first reply has attached the
				// adapter, both refer to the same object.
				ChatListViewAdapter adapter = (ChatListViewAdapter) chatListView.getAdapter();

				apr = new AsyncPostRequest(HomeFragment.this, ctx, GET_CHAT_MESSAGES, false);

				// With no adapter or an empty list, no last_id is sent; otherwise the id of the
				// newest message that has one is sent with the token.
				if (adapter != null && !adapter.getItems().isEmpty()){

					String id = getLastId(adapter.getItems().size() - 1);

					apr.execute(ctx, Utils.createEntity("token=" + MainActivity.token + "&last_id=" + id), "https://portal.example/api/mobile/v2/misc/list_chat");
				}else {
					apr.execute(ctx, Utils.createEntity("token=" + MainActivity.token), "https://portal.example/api/mobile/v2/misc/list_chat");
				}
			}
		}
	}
    
    // Walks back from idx to the newest message that carries an id
    private String getLastId(int idx) {
    	// Recurses toward index 0. For example, with ids "7", "" and "" at indexes 2 to 4, a call
    	// with 4 returns "7". If no message has an id, the value at index 0 is returned even when
    	// it is null or empty.
    	String id = adapter.getItems().get(idx).getId();
		if((id == null || id.isEmpty()) && idx > 0){
			id = getLastId(idx - 1);
		}
        return id;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Same lock as UpdateChatTask: a tick already inside it finishes starting its request,
    	// which is then cancelled here with interruption.
    	synchronized (this) {
    		if (apr != null) {
    			apr.cancel(true);
    		}
    		// Stops any pending tick; onResume will need a new Timer.
    		timer.cancel();
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// A cancelled Timer cannot schedule again, so every resume creates a new one; delay 0
    	// polls right away.
    	timer = new Timer();
    	timer.schedule(new UpdateChatTask(), 0);
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();    	
    	// Hides the keyboard that an item tap may have forced open.
    	activity.hideSoftKeyboard(activity);
    }

    /**
     * Static, so the fragment is passed in explicitly. A chat poll schedules the next one only
     * after a successful reply.
     */
    private static class AsyncPostRequest extends BasePostRequest {
        HomeFragment fragment;

        public AsyncPostRequest(HomeFragment fragment, Context ctx, int taskId, boolean showDialog) {
            super(ctx, showDialog);
            this.fragment = fragment;
            // taskId is a field declared in BasePostRequest; it selects the branch in
            // responseProcessing.
            this.taskId = taskId;
        }

        @Override
        protected void responseProcessing(String result, Context ctx) throws Exception {
            // Both tasks parse the reply into a message list; a parse failure throws out of this
            // method before any branch runs.
            List<ChatMessage> messages = new ChatMessagesJSONParser().parse(new JSONObject(result));
            switch (taskId) {
                case GET_CHAT_MESSAGES:
                    // The first reply builds the adapter, attaches it to the list and selects past
                    // the end so the newest message is shown.
                    if (fragment.adapter == null) {
                        fragment.adapter = new ChatListViewAdapter(ctx, R.layout.chat_list_item, messages);
                        fragment.adapter.registerDataSetObserver(new AsyncPostRequestObserver());
                        fragment.adapter.setListView(fragment.chatListView);
                        fragment.chatListView.setAdapter(fragment.adapter);
                        fragment.adapter.notifyDataSetChanged();
                        fragment.chatListView.setSelection(fragment.adapter.getItems().size() + 1);
                    } else if (!messages.isEmpty()) {
                        fragment.adapter.getItems().addAll(messages);
                        fragment.adapter.notifyDataSetChanged();
                        fragment.down.setVisibility(View.VISIBLE);
                    }
                    // The list and the send box become visible only after the first processed
                    // poll.
                    fragment.chatListView.setVisibility(View.VISIBLE);
                    fragment.sendMessageWrapper.setVisibility(View.VISIBLE);
                    // Schedules the next poll 3000 ms later, keeping the chain going while the
                    // fragment stays resumed.
                    fragment.timer.schedule(fragment.new UpdateChatTask(), 3 * ONE_SECOND);
                    break;

                case SEND_CHAT_MESSAGE:
                    // The send reply is parsed as messages and appended, then the list jumps to
                    // the last row; this branch expects the adapter to exist already.
                    fragment.adapter.getItems().addAll(messages);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.chatListView.setSelection(fragment.adapter.getCount() - 1);
                    break;
            }
        }

        @Override
        protected void setVisibleProgressBar(boolean showProgressBar) {
            // The progress only covers the first load; polls keep the chat on screen.
            if (!showProgressBar) {
                fragment.progressWrapper.setVisibility(View.GONE);
            }
        }
    }
   }
