/*
 * Shows a screen with the balance header, whose label opens the balance history and whose menu
 * button forwards to the RootWorkFragment found by its tag.
 */
package org.ixrevan.android.Fragments;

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
import org.torrovik.android.Fragments.RootWorkFragment;

public class KeychainFragment extends Fragment {

    public static final String TAG = "KeychainFragment";

    private Button bGoToSite;
    private TextView tvBalance;
    private MainActivity activity;
    private MyApplication application;
    private Context ctx;
    private RootWorkFragment rootWorkFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keychain, container, false);
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        application = activity.getMyApplication();
        // Looked up on each view creation but used only when the menu button is tapped, so the
        // tagged fragment must be attached by then.
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
        ctx = activity.getBaseContext();

        tvBalance = (TextView) view.findViewById(R.id.balance);
        // The label keeps its layout text when user data is not loaded yet, and nothing here
        // refreshes it later.
        if(activity.getUserData() != null){
            tvBalance.setText(activity.getUserData().getBalance());
        }
        tvBalance.setOnClickListener(new View.OnClickListener(){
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

        return view;
    }
}
