/*
 * Builds the about screen and asks the server whether a newer app version exists. When the view is
 * created, the header opens the actions menu of RootWorkFragment, the balance text opens
 * BalanceHistoryActivity and another view opens the portal in the browser. The update button
 * becomes visible only when the version reply reports need_upgrade, and tapping it hands off to
 * MainActivity.updateApplication. Queuing the version check also clears the application flag that
 * HomeFragment.checkNeedUpdate reads before running its own check.
 */
package org.torrovik.android.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.commons.Utils;
import org.ixrevan.android.R;
import org.json.JSONObject;

public class AboutFragment extends Fragment {
	
    public static final String TAG = "AboutFragment";

    private MainActivity activity;

	private Button update;
    /**
     * Found by the tag "RootWorkFragment" in the activity's fragment manager, so that fragment
     * must be added under exactly this tag before the header is tapped.
     */
    private RootWorkFragment rootWorkFragment;
    /**
     * Taken from the singleton when the fragment object is constructed, before any view exists.
     */
    private MyApplication application = MyApplication.getInstance();
    private TextView bBalance;

    public AboutFragment() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // The cast requires the host activity to be MainActivity, and updateApplication is called
        // through this reference.
        activity = (MainActivity) getActivity();
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        rootView.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        bBalance = (TextView) rootView.findViewById(R.id.action_bar);
        // Shows the balance cached in the shared user data when the view is created; nothing here
        // refreshes it later.
        bBalance.setText(application.getUserData().getBalance());
        bBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(i);

            }
        });
		
		update = (Button) rootView.findViewById(R.id.list);
		update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself before the update starts, so a second tap cannot start
                // it twice.
                view.setVisibility(View.GONE);
                activity.updateApplication();
            }
        });
		
		rootView.findViewById(R.id.balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example"));
                startActivity(browserIntent);
            }
        });
		
		//проверяем есть ли новая версия
        Map<String, String> params = new HashMap<>();
        // The request body is a JSON object whose only field is "version", holding the installed
        // version string.
        params.put("version", Utils.getSoftVersion(application));
        JsonObjectRequest jsonRequest = new JsonObjectRequest("http://portal.example/api/mobile/v2/misc/version", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing data object or need_upgrade key throws, and the empty
                            // catch leaves the button hidden; a network error also leaves it
                            // hidden.
                            boolean needUpgrade = response.getJSONObject("data").getBoolean("need_upgrade");
                            if (needUpgrade) {
                            	update.setVisibility(View.VISIBLE);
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
        // Volley grows the timeout on each retry by the backoff multiplier; with the default
        // multiplier of 1 the waits are 5000, 10000, 20000 and 40000 ms across the first try and
        // three retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.addMarker(TAG);
        application.getRequestQueue().add(jsonRequest);
        // The flag is cleared once the request is queued, whatever the reply turns out to be.
        application.setShowNeedUpdateDialog(false);
        
        return rootView;
    }

}
