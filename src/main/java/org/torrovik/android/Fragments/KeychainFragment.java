/*
 * Builds a screen whose header shows the user's balance and passes taps on to other screens.
 * onCreateView inflates the layout and reads the host MainActivity's user data to fill the balance
 * text. It also looks up the fragment tagged "RootWorkFragment" and wires two handlers: a tap on
 * the balance opens BalanceHistoryActivity, and a tap on the header container calls
 * onActionsButtonClick on that root fragment. The host activity must be a MainActivity, because it
 * is cast without a check.
 */
package org.torrovik.android.Fragments;

import android.content.Context;
import android.content.Intent;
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

public class KeychainFragment extends Fragment {

    public static final String TAG = "KeychainFragment";

    private MyApplication application;
    private Button bGoToSite;
    private RootWorkFragment rootWorkFragment;
    private Context ctx;
    private MainActivity activity;
    private TextView tvBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
        application = activity.getMyApplication();
        // The lookup runs once, when the view is built, so the root fragment must already be added
        // under this exact tag by then.
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        ctx = activity.getBaseContext();

        tvBalance = (TextView) view.findViewById(R.id.action_bar);
        // The balance is filled in only if user data is already present. Otherwise the text keeps
        // whatever the layout defines, and this code never refreshes it later.
        if (activity.getUserData() != null) {
            tvBalance.setText(activity.getUserData().getBalance());
        }

        tvBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(in);
            }
        });

        //Нужна кнопка тоже общий класс.
        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        return view;
    }
}
