/*
 * Builds the earn-bonus screen. Offer entries delegate to RootWorkFragment, a rate button opens
 * the app's store listing, and a bonus button claims the daily bonus. On creation, a daily-status
 * request decides whether the bonus button appears. A claim hides the button while it runs and
 * shows it again only after a network error. A successful claim writes the returned balance into
 * the shared user data and the header. onResume hides the rating block once the application
 * records a rating, and opening the screen cancels all of the app's shown notifications.
 */
package org.torrovik.android.Fragments;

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
import org.torrovik.android.commons.JsonParser;
import org.ixrevan.android.R;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBonusFragment extends Fragment {

    public static final String TAG = "GetBonusFragment";

    /**
     * The shared singleton: its user data supplies the header balance, its token authenticates
     * both requests, and its rated flag controls rateWrap.
     */
    private MyApplication application = MyApplication.getInstance();
    private MainActivity activity;
    /**
     * bEvaluate opens the store listing; bBonus is made visible by the daily-status reply and
     * hidden while a claim is in flight.
     */
    private Button bEvaluate, bBonus;
    /**
     * The block that onResume hides once the app is marked as rated.
     */
    private LinearLayout rateWrap;
    private RootWorkFragment rootWorkFragment;
    private TextView bBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drawer_list_item, container, false);
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        // Looked up by the same tag as on the other screens; the header and offer taps call
        // through it.
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        rateWrap = (LinearLayout) rootView.findViewById(R.id.actionsContentView);

        bBalance = (TextView) rootView.findViewById(R.id.action_bar);
        // Shows the cached balance at creation; a successful claim later overwrites this text
        // directly.
        bBalance.setText(application.getUserData().getBalance());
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
        
        // Opens the instruction dialog built by showInstruction.
        rootView.findViewById(R.id.progressBar1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInstruction();
            }
        });

        // These three entries only delegate to RootWorkFragment, which decides which offer screen
        // opens.
        rootView.findViewById(R.id.created).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootWorkFragment.showOfferwall();
            }
        });
        rootView.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootWorkFragment.showTapjoyOfferwall();
            }
        });
        rootView.findViewById(R.id.custom_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootWorkFragment.showOfferVideo();
            }
        });

        bEvaluate = (Button) rootView.findViewById(R.id.userName);
        bEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store link is built from the app's own package name, so it always points at
                // this app's listing.
                String appPackageName = activity.getPackageName();
                try {
                    // The market: scheme needs a store app; if none can handle it,
                    // ActivityNotFoundException is caught and the same listing opens as a web
                    // page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Marked as rated once the listing is opened, whether or not a rating is given;
                // onResume hides rateWrap when the user returns.
                application.setIsRatedApp(true);
            }
        });

        bBonus = (Button) rootView.findViewById(R.id.textTextView);
        bBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden before the request is queued so repeated taps cannot send a second claim;
                // only the error listener shows it again.
                bBonus.setVisibility(View.GONE);
                Map<String, String> params = new HashMap<>();
                // The claim body is a JSON object holding only the session token from the
                // singleton.
                params.put("token", MyApplication.getInstance().getToken());

                final JsonObjectRequest jsonRequest = new JsonObjectRequest("https://portal.example/api/mobile/v2/misc/getdaily",
                        new JSONObject(params),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d(TAG, "response: " + response.toString());

                                try {
                                    // Success or failure comes from the is_error field of the
                                    // reply. A missing key throws JSONException, which is only
                                    // printed, and the button stays hidden.
                                    boolean isError = response.getBoolean("is_error");
                                    if (!isError) {
                                        Toast.makeText(activity, "Вы успешно получили ежедневный бонус!", Toast.LENGTH_SHORT).show();
                                        // The balance is kept as a string. It is stored in the
                                        // shared user data so other screens reading it see the new
                                        // value, and it is also written to the header.
                                        String balance = response.getJSONObject("data").getString("balance");
                                        application.getUserData().setBalance(balance);
                                        bBalance.setText(balance);
                                    } else {
                                        // On a server-side refusal, the server's own message is
                                        // shown as is and the button stays hidden.
                                        String message = response.getString("message");
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(activity, "Сетевая проблема. Попробуйте позже.", Toast.LENGTH_LONG).show();
                                // After a network failure the button comes back so the user can
                                // try the claim again.
                                bBonus.setVisibility(View.VISIBLE);
                            }
                        });

                // Same policy as the status check: waits of 5000, 10000, 20000 and 40000 ms with
                // the default multiplier of 1.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MyApplication.getInstance().getRequestQueue().add(jsonRequest);
            }
        });

        // The status request runs every time the view is created, before any tap.
        Map<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getInstance().getToken());

        final JsonObjectRequest jsonRequest = new JsonObjectRequest("https://portal.example/api/mobile/v2/misc/daily",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response: " + response.toString());

                        try {
                            boolean isError = response.getBoolean("is_error");
                            if (!isError) {
                            	// Only a received value of false shows the button; true leaves it
                            	// as the layout defines it.
                            	boolean received = response.getJSONObject("data").getBoolean("received");                               	
                            	if(!received){
                            		bBonus.setVisibility(View.VISIBLE);
                            	}
                            } else {
                                // Here the message is read through JsonParser from the serialized
                                // reply, while the claim reply reads it with getString.
                                String message = JsonParser.parseJsonItem(response.toString(), "message");
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    // A failed status request is ignored, so the bonus button is not shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().getRequestQueue().add(jsonRequest);

        /*Clear all shown notifications*/
        NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager.cancelAll removes every notification this app has posted, not only
        // bonus ones.
        nMgr.cancelAll();

        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so rateWrap is already set; it also runs on return
        // from the store listing.
        if (application.isRatedApp()) {
            rateWrap.setVisibility(View.GONE);
        }
    }
    
    /**
     * Needs activity, so it works only after onCreateView has run. The dialog can be cancelled,
     * and OK only dismisses it.
     */
    public void showInstruction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.earn_text_instruction);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

}
