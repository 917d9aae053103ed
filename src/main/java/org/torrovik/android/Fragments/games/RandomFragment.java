/*
 * Shows a random-draw game screen: on view creation it posts the session token to a list endpoint
 * and fills the winners list, the indicator texts and the start button from the reply. Pressing
 * start hides the content, shows progress and posts the token to a start endpoint. An error-free
 * reply stores any returned balance and calls showRandomFragment(true) on the RootWorkFragment,
 * while an error reply, a parse failure or a network error brings the screen back through
 * showStartAgain. The fragment itself is the click listener for the start button and the menu, and
 * it dispatches on view id.
 */
package org.torrovik.android.Fragments.games;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.Fragments.RootWorkFragment;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.torrovik.android.UserData;
import org.torrovik.android.adapters.RandomGameVinnerListViewAdapter;
import org.ixrevan.android.commons.RandomGameVinner;
import org.torrovik.android.commons.RandomGameVinnersJSONParser;
import org.ixrevan.android.R;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "RandomFragment";
    /**
     * Taken from the activity in onCreateView; onResume reads the balance from it, which works
     * because the view is always created before the fragment resumes.
     */
    private UserData userData;
    private TextView bBalance;
    private TextView tvText, tvText1;
    private MainActivity activity;
    private Button startGame;
    private LinearLayout contentWrap, menu;
    private RelativeLayout progressWrap;
    /**
     * Found once by tag in onCreateView; both the menu click and a successful start use this same
     * reference.
     */
    private RootWorkFragment rootWorkFragment;


    private RandomGameVinnerListViewAdapter adapter;
    private ListView lvVinners;
    /**
     * The application context, used only to build the winners list adapter.
     */
    private Context ctx;


    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.edit_task_dialog, container, false);
        activity = (MainActivity) getActivity();
        ctx = activity.getApplicationContext();
        userData = activity.getUserData();
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        contentWrap = (LinearLayout) view.findViewById(R.id.decor_content_parent);
        progressWrap = (RelativeLayout) view.findViewById(R.id.edit_query);
        tvText = (TextView) view.findViewById(R.id.search_edit_frame);
        tvText1 = (TextView) view.findViewById(R.id.link);


        bBalance = (TextView) view.findViewById(R.id.action_bar);
        bBalance.setText(userData.getBalance());
        bBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(intent);
            }
        });
        startGame = (Button) view.findViewById(R.id.layout_root);
        // The start button and the menu container both go to onClick below, which tells them apart
        // by view id.
        startGame.setOnClickListener(this);
        lvVinners = (ListView) view.findViewById(R.id.count);
        menu = (LinearLayout) view.findViewById(R.id.action_bar_container);
        menu.setOnClickListener(this);

        // The request body is a JSON object with the single key "token", taken from the
        // application.
        final Map<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getInstance().getToken());


        // Volley delivers both listeners on the main thread by default, which is why they change
        // views directly.
        JsonObjectRequest req = new JsonObjectRequest("https://gameportal.example/api/mobile/v2/games/list_random",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or non-boolean "is_error" makes getBoolean throw a JSONException,
                    // which the catch below handles by hiding the progress view.
                    boolean isError = response.getBoolean("is_error");
                    if (!isError) {
                        JSONObject data = response.getJSONObject("data");

                        RandomGameVinnersJSONParser parser = new RandomGameVinnersJSONParser();
                        List<RandomGameVinner> vinners = parser.parse(data);

                        // get in_game
                        if (!data.getBoolean("in_game")) {
                            startGame.setVisibility(View.VISIBLE);
                        }

                        JSONObject indicators = data.getJSONObject("indicators");
                        String nearest = indicators.getString("nearest");
                        int count = indicators.getInt("count");
                        String bank = indicators.getString("bank");
                        String countText = indicators.getString("count_text");
                        Resources res = activity.getResources();
                        // A count of 0 or less hides the line; a count of 2 fills game_random_text
                        // with count_text first and bank second.
                        if (count > 0) {
                            String text = String.format(res.getString(R.string.game_random_text), countText, bank);
                            tvText.setText(text);
                        } else {
                            tvText.setVisibility(View.GONE);
                        }


                        // The nearest line is set whatever the count is, so it shows even when the
                        // count line is hidden.
                        String text1 = String.format(res.getString(R.string.game_random_text1), nearest);
                        tvText1.setText(text1);

                        adapter = new RandomGameVinnerListViewAdapter(ctx, R.layout.group_row, vinners);
                        lvVinners.setAdapter(adapter);
                        // Content replaces the progress view only on a successful parse. On an
                        // error reply, a JSONException or a network failure the progress view goes
                        // and the content stays hidden.
                        contentWrap.setVisibility(View.VISIBLE);
                        progressWrap.setVisibility(View.GONE);
                    } else {
                        // A missing "message" makes getString throw, and the catch then hides the
                        // progress view without a toast.
                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        progressWrap.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressWrap.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Сетевая проблема. Попробуйте позже.", Toast.LENGTH_LONG).show();
                progressWrap.setVisibility(View.GONE);
            }
        });

        // Allows 5000 ms for the first attempt, with Volley's default retry count and backoff
        // multiplier; the start request below keeps Volley's default policy.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(req);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        bBalance.setText(userData.getBalance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_container:
                rootWorkFragment.onActionsButtonClick();
                break;
            case R.id.layout_root:
                // Hiding the button and the content before the request is sent stops a second tap
                // while the start request is running.
                startGame.setVisibility(View.GONE);
                contentWrap.setVisibility(View.GONE);
                progressWrap.setVisibility(View.VISIBLE);
                final Map<String, String> params = new HashMap<String, String>();
                params.put("token", MyApplication.getInstance().getToken());

                JsonObjectRequest req = new JsonObjectRequest("https://gameportal.example/api/mobile/v2/games/random",
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response: " + response.toString());

                        try {
                            boolean isError = response.getBoolean("is_error");

                            if (!isError) {
                                JSONObject data = response.getJSONObject("data");
                                // A false status still counts as a normal reply: the balance is
                                // left alone, but showRandomFragment(true) runs all the same.
                                boolean status = data.getBoolean("status");

                                if (status) {
                                    // The new balance goes into the shared user data as well as
                                    // the header, so onResume later shows the same value.
                                    final String balance = data.getString("balance");
                                    activity.getUserData().setBalance(balance);
                                    bBalance.setText(balance);
                                }

                                // Runs for both status values once the reply is free of errors;
                                // the screen does not restore itself on this path.
                                rootWorkFragment.showRandomFragment(true);
                            } else {
                                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                showStartAgain();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showStartAgain();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "Сетевая проблема. Попробуйте позже.", Toast.LENGTH_LONG).show();
                        showStartAgain();
                    }
                });

                // Uses Volley's default retry policy, unlike the list request, which sets a 5000
                // ms timeout.
                MyApplication.getInstance().getRequestQueue().add(req);
                break;
            default:
                break;
        }
    }

    /** A start that failed gives the game and its button back, so the user can try again. */
    private void showStartAgain() {
        // Unlike the list reply, which checks "in_game", this always shows the start button.
        progressWrap.setVisibility(View.GONE);
        contentWrap.setVisibility(View.VISIBLE);
        startGame.setVisibility(View.VISIBLE);
    }
}
