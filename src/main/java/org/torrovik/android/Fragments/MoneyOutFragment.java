/*
 * Builds a screen with the same balance header as the other work fragments, plus one button that
 * opens a web page. onCreateView inflates the layout and casts the host activity to MainActivity.
 * It fills the balance from the activity's user data when that exists and finds the root fragment
 * by its "RootWorkFragment" tag. A tap on the balance starts BalanceHistoryActivity, a tap on the
 * header container calls the root fragment's onActionsButtonClick, and the button fires a view
 * intent for a fixed address.
 */
package org.torrovik.android.Fragments;

import android.content.Context;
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

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;

public class MoneyOutFragment extends Fragment {

    public static final String TAG = "MoneyOutFragment";

    private MyApplication application;
    private Button bGoToSite;
    private RootWorkFragment rootWorkFragment;
    private Context ctx;
    private MainActivity activity;
    private TextView bBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_bonus, container, false);

        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        application = activity.getMyApplication();
        // Resolved when the view is created, so the root fragment must already be registered under
        // this tag; the header click handler uses this stored reference.
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        ctx = activity.getBaseContext();

        bBalance = (TextView) view.findViewById(R.id.action_bar);
        // With no user data yet, the balance stays at the layout's text; nothing here updates it
        // afterwards.
        if (activity.getUserData() != null) {
            bBalance.setText(activity.getUserData().getBalance());
        }

        bBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        bGoToSite = (Button) view.findViewById(R.id.instruction);
        bGoToSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An implicit ACTION_VIEW intent lets the system pick whichever app handles the
                // address, usually a browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://promo-site.example")));
            }
        });

        return view;
    }
}
