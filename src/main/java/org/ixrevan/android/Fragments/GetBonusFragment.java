/*
 * Builds the daily-bonus screen. Each time the view is created it asks the daily-status endpoint
 * whether today's bonus was already received, and it makes the bonus button visible only when the
 * answer is no. Tapping that button posts the token to the claim endpoint, and a successful reply
 * writes the new balance into both the application's cached user data and the balance label. The
 * menu and offer buttons forward to the RootWorkFragment found by its tag, and the ads button
 * forwards to MainActivity. The rate button opens the store and sets a rated flag that onResume
 * reads to hide the rating block.
 */
package org.ixrevan.android.Fragments;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.torrovik.android.Fragments.RootWorkFragment;
import org.ixrevan.android.commons.JsonParser;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its views in fields so the Volley callbacks, which run later, can update the balance label
 * and bonus button of the view built in onCreateView.
 */
public class GetBonusFragment extends Fragment {

    public static final String TAG = "GetBonusFragment";

    private MainActivity activity;
    /**
     * Taken from the singleton when the fragment object is constructed, not when its view is
     * created.
     */
    private MyApplication application = MyApplication.getInstance();
    private LinearLayout rateWrap;
    private Button bEvaluate;
    private Button bBonus;
    private TextView bBalance;
    private Button bAdapps;
    private RootWorkFragment rootWorkFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_daily_bonus, container, false);
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // Looked up once per view creation, but the listeners below use it only on click, so a
        // fragment tagged "RootWorkFragment" must be attached by the time a menu or offer button
        // is tapped.
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        rateWrap = (LinearLayout) view.findViewById(R.id.rateWrap);

        bAdapps = (Button) view.findViewById(R.id.adapps);
        bBalance = (TextView) view.findViewById(R.id.balance);
        // Starts from the balance cached in the application's user data; a successful claim below
        // replaces both this text and that cached value.
        bBalance.setText(application.getUserData().getBalance());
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

        view.findViewById(R.id.instruction).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showInstruction();
            }
        });

        view.findViewById(R.id.bOffers).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                rootWorkFragment.showOfferwall();
            }
        });

        view.findViewById(R.id.tapjoy).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                rootWorkFragment.showTapjoyOfferwall();
            }
        });

        view.findViewById(R.id.bOffersVideo).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                rootWorkFragment.showOfferVideo();
            }
        });
        bEvaluate = (Button) view.findViewById(R.id.evaluate);
        bEvaluate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String appPackageName = activity.getPackageName();
                try {
                    // The market: scheme opens the store app; when no app handles it,
                    // startActivity throws ActivityNotFoundException and the https store page
                    // opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Set whichever store page opened and before the user comes back, so the next
                // onResume hides the rating block.
                application.setIsRatedApp(true);
            }
        });
        bBonus = (Button) view.findViewById(R.id.getBonus);
        bBonus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The button is hidden before sending so it can't be tapped twice while the
                // request runs. A network failure shows it again; a server error does not.
                bBonus.setVisibility(View.GONE);
                Map<String, String> params = new HashMap<>();
                // The body is a JSON object with one key, e.g. {"token":"..."}, filled from the
                // token held by the application singleton.
                params.put("token", MyApplication.getInstance().getToken());
                JsonObjectRequest dailyRequest = new JsonObjectRequest(
                        "https://service.example/api/mobile/v2/misc/getdaily",
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d(TAG, "response: " + response.toString());
                                try {
                                    // A missing is_error key throws JSONException, and the catch
                                    // below only prints the trace, so the button stays hidden in
                                    // that case too.
                                    boolean isError = response.getBoolean("is_error");
                                    if (!isError) {
                                        Toast.makeText(activity, "Вы успешно получили ежедневный бонус!", Toast.LENGTH_SHORT).show();
                                        // The new balance arrives as a string under data.balance
                                        // and is stored unchanged, so the label shows exactly what
                                        // the server sent.
                                        String balance = response.getJSONObject("data").getString("balance");
                                        application.getUserData().setBalance(balance);
                                        bBalance.setText(balance);
                                    } else {
                                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, "Сетевая проблема. Попробуйте позже.", Toast.LENGTH_LONG).show();
                        bBonus.setVisibility(View.VISIBLE);
                    }
                });
                // The first timeout is 5000 ms with up to 3 retries. The backoff multiplier of 1
                // doubles the timeout on each retry.
                dailyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MyApplication.getInstance().getRequestQueue().add(dailyRequest);
            }
        });

        // Status check, sent every time the view is created; its reply can only show the bonus
        // button, never hide it, so the layout decides the starting visibility.
        Map<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getInstance().getToken());
        JsonObjectRequest dailyRequest = new JsonObjectRequest(
                "https://service.example/api/mobile/v2/misc/daily",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response: " + response.toString());
                        try {
                            boolean isError = response.getBoolean("is_error");
                            if (!isError) {
                                // received true means today's bonus was already claimed, and the
                                // button is left as the layout set it.
                                boolean received = response.getJSONObject("data").getBoolean("received");
                                if(!received){
                                    bBonus.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The message is read from the serialized response through
                                // JsonParser rather than from the JSONObject directly.
                                Toast.makeText(activity, JsonParser.parseJsonItem(response.toString(), "message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Same policy as the claim request: with the doubling timeout the four attempts wait 5000,
        // 10000, 20000 and 40000 ms, so a dead connection can take up to 75 seconds before the
        // error listener runs.
        dailyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(dailyRequest);

        NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Dismisses every notification this app has posted as soon as the screen opens.
        nMgr.cancelAll();
        // With a count of 0 or below the ads button is hidden, though its click listener is still
        // attached below.
        if(application.getAdappsCount() < 1){
            bAdapps.setVisibility(View.GONE);
        }
        bAdapps.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.showAdappsOfferwall();
            }
        });
        return view;
    }

    /**
     * Also runs when the store activity returns, so a rating just made hides the block at once;
     * nothing here shows the block again once hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (application.isRatedApp()) {
            rateWrap.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the earning instruction text in a cancelable dialog whose OK button only dismisses it.
     */
    public void showInstruction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.earn_text_instruction);
        builder.setCancelable(true);
        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

}
