/*
 * Screen that loads the account's balance history and lists it. onCreate refreshes the parent's
 * balance when hosted inside a MainActivity, shows the cached balance, and queues a tagged Volley
 * request carrying the token and a timestamp. On success the parsed items fill the list and
 * replace the progress view. A reported error shows the server message. Closing the menu cancels
 * the pending request before finishing.
 */
package org.torrovik.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import org.torrovik.android.adapters.BalanceHistoryListViewAdapter;
import org.ixrevan.android.commons.BalanceHistoryItem;
import org.ixrevan.android.commons.BalanceHistoryJSONParser;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceHistoryActivity extends Activity {

    public static final String TAG = "BalanceHistoryActivity";

    private Activity activity;
    private ListView lvBalanceHistory;
    private RelativeLayout progressWrapper;
    private LinearLayout menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(org.ixrevan.android.R.layout.abc_screen_simple);
        activity = this;
        // The parent is cast to MainActivity, so any other parent type would throw
        // ClassCastException here.
        if (getParent() != null) {
            ((MainActivity) getParent()).updateBalance();
        }
        final MyApplication app = (MyApplication) this.getApplication();

        lvBalanceHistory = (ListView) findViewById(org.ixrevan.android.R.id.action_context_bar);
        progressWrapper = (RelativeLayout) findViewById(org.ixrevan.android.R.id.edit_query);
        menu = (LinearLayout) findViewById(org.ixrevan.android.R.id.action_bar_container);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling by TAG stops the queued request, so its callbacks do not touch this
                // screen after finish.
                MyApplication.getInstance().getRequestQueue()
                        .cancelAll(TAG);
                finish();
            }
        });
        ((TextView) findViewById(org.ixrevan.android.R.id.action_bar)).setText(app.getUserData().getBalance());

        // The timestamp is taken once and sent as a decimal string under "ts".
        final long ts = System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", MyApplication.getInstance().getToken());
        params.put("ts", ts + "");

        // Volley sends a POST because a non-null JSON body is given.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                "https://service.example/api/mobile/v2/account/balance_history",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response: " + response.toString());
                        try {
                            // A missing "is_error" throws JSONException, which is only logged, so
                            // the progress view stays up.
                            boolean isError = response.getBoolean("is_error");
                            if (!isError) {
                                BalanceHistoryJSONParser parcer = new BalanceHistoryJSONParser();
                                List<BalanceHistoryItem> list = parcer.parse(response);
                                BalanceHistoryListViewAdapter adapter = new BalanceHistoryListViewAdapter(activity,
                                        org.ixrevan.android.R.layout.list_item_balance_history, list);
                                lvBalanceHistory.setAdapter(adapter);

                                progressWrapper.setVisibility(View.GONE);
                                lvBalanceHistory.setVisibility(View.VISIBLE);
                            } else {
                                // The progress view is left visible on a reported error; only the
                                // toast tells the user.
                                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A network failure takes the progress view away and says so.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressWrapper.setVisibility(View.GONE);
                Toast.makeText(activity, "Сетевая проблема. Попробуйте позже.", Toast.LENGTH_LONG).show();
            }
        }
        );
        // The timeout starts at 5000 ms and grows by the default multiplier (1) on each retry:
        // 5000, 10000, 20000, 40000 ms, for at most four attempts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is what lets the menu click cancel this request.
        jsObjRequest.setTag(TAG);
        MyApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }
}
