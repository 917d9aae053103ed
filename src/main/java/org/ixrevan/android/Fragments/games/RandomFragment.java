/*
 * Loads the random game's state from the server and lets the user start a round. onCreateView
 * posts the auth token to the list_random endpoint, fills the winners list, the two indicator
 * texts and the balance, and shows the content only once all of that has parsed. The start button
 * posts the same token to the random endpoint, hides the screen behind the progress view while it
 * waits, and either hands control to the root work fragment or restores the screen through
 * showStartAgain. The balance text is written from the activity's UserData, which the start
 * response also updates.
 */
package org.ixrevan.android.Fragments.games;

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
import org.ixrevan.android.R;
import org.torrovik.android.UserData;
import org.torrovik.android.adapters.RandomGameVinnerListViewAdapter;
import org.ixrevan.android.commons.RandomGameVinner;
import org.ixrevan.android.commons.RandomGameVinnersJSONParser;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "RandomFragment";

    private Button startGame;
    private LinearLayout menu, contentWrap;
    private RelativeLayout progressWrap;
    /**
     * Looked up by the tag "RootWorkFragment", so that fragment must already be added under that
     * tag before menu clicks or a successful start reach it.
     */
    private RootWorkFragment rootWorkFragment;
    private MainActivity activity;
    private Context ctx;
    private UserData userData;
    private TextView tvText, tvText1, bBalance;
    private ListView lvVinners;
    private RandomGameVinnerListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_random, container, false);
        // The host must be a MainActivity, or this cast throws; the callbacks below use this field
        // for resources, toasts and user data.
        activity = (MainActivity)getActivity();
        ctx = activity.getApplicationContext();
        userData = activity.getUserData();
        rootWorkFragment = (RootWorkFragment)getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        contentWrap = (LinearLayout)view.findViewById(R.id.wrap);
        progressWrap = (RelativeLayout)view.findViewById(R.id.progressWrapper);
        tvText = (TextView)view.findViewById(R.id.text);
        tvText1 = (TextView)view.findViewById(R.id.text1);

        bBalance = (TextView)view.findViewById(R.id.balance);
        // This shows the cached balance when the view is built; onResume rewrites it, so values
        // changed elsewhere appear on return.
        bBalance.setText(userData.getBalance());
        bBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(intent);
            }
        });

        startGame = (Button)view.findViewById(R.id.startGame);
        startGame.setOnClickListener(this);

        lvVinners = (ListView)view.findViewById(R.id.vinners);

        menu = (LinearLayout)view.findViewById(R.id.menu);
        // Both the menu and the start button share this fragment's onClick, which tells them apart
        // by view id.
        menu.setOnClickListener(this);

        // The request body is a JSON object holding only the token, for example {"token": "..."}.
        Map<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getInstance().getToken());

        JsonObjectRequest objRequest = new JsonObjectRequest("https://service.example/api/mobile/v2/games/list_random", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing or non-boolean is_error throws JSONException, which lands
                            // in the catch below: progress is hidden but the content stays hidden.
                            Boolean isError = response.getBoolean("is_error");
                            if (!isError) {
                                JSONObject data = response.getJSONObject("data");

                                RandomGameVinnersJSONParser parser = new RandomGameVinnersJSONParser();
                                List<RandomGameVinner> vinners = parser.parse(data);

                                // The start button is only made visible here, when the server
                                // reports that the user is not in a game; otherwise it keeps its
                                // layout visibility.
                                if(!data.getBoolean("in_game")){
                                    startGame.setVisibility(View.VISIBLE);
                                }

                                JSONObject indicators = data.getJSONObject("indicators");
                                String nearest = indicators.getString("nearest");
                                int count = indicators.getInt("count");
                                String bank = indicators.getString("bank");
                                String countText = indicators.getString("count_text");

                                Resources res = activity.getResources();

                                // With count 3, count_text and bank fill the two format slots of
                                // game_random_text; with count 0 the whole first line is hidden.
                                if(count > 0){
                                    String text = String.format(res.getString(R.string.game_random_text), countText, bank);
                                    tvText.setText(text);
                                }else{
                                    tvText.setVisibility(View.GONE);
                                }

                                // The nearest value is always shown, whatever the count.
                                String text1 = String.format(res.getString(R.string.game_random_text1), nearest);
                                tvText1.setText(text1);

                                adapter = new RandomGameVinnerListViewAdapter(ctx, R.layout.list_item_random_game, vinners);
                                lvVinners.setAdapter(adapter);

                                // Content becomes visible only on this fully parsed path; the
                                // error branch and the catch hide only the progress view.
                                contentWrap.setVisibility(View.VISIBLE);
                                progressWrap.setVisibility(View.GONE);
                            } else {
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
        // 5000 ms initial timeout with Volley's default retry count and backoff; the start request
        // below keeps its own default policy.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(objRequest);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance from UserData, which the start response and other screens may have
        // changed while this fragment was paused.
        bBalance.setText(userData.getBalance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                rootWorkFragment.onActionsButtonClick();
                break;
            case R.id.startGame:
                // Hiding the button first means it cannot be tapped again while this request is in
                // flight; showStartAgain is the only path that brings it back.
                startGame.setVisibility(View.GONE);
                contentWrap.setVisibility(View.GONE);
                progressWrap.setVisibility(View.VISIBLE);

                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getInstance().getToken());

                JsonObjectRequest objRequest = new JsonObjectRequest("https://service.example/api/mobile/v2/games/random", new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d(TAG, "response: " + response.toString());
                                try {
                                    Boolean isError = response.getBoolean("is_error");
                                    if (!isError) {
                                        JSONObject data = response.getJSONObject("data");

                                        // When status is false the balance is left alone, but
                                        // control still passes to the root fragment below.
                                        Boolean status = data.getBoolean("status");
                                        if(status){
                                            String balance = data.getString("balance");
                                            activity.getUserData().setBalance(balance);
                                            bBalance.setText(balance);
                                        }

                                        // Runs after every response without is_error, whether or
                                        // not the start succeeded.
                                        rootWorkFragment.showRandomFragment(true);
                                    } else {
                                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                        // A server-reported error shows its message and restores
                                        // the screen so the user can retry.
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
                MyApplication.getInstance().getRequestQueue().add(objRequest);
                break;
        }
    }

    /** A start that failed gives the game and its button back, so the user can try again. */
    private void showStartAgain() {
        progressWrap.setVisibility(View.GONE);
        contentWrap.setVisibility(View.VISIBLE);
        startGame.setVisibility(View.VISIBLE);
    }
}
