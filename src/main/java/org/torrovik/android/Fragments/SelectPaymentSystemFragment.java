/*
 * Shows a choice between two payment screens and swaps the chosen one into the activity. One view
 * replaces the contents of the R.id.startGame container with a new BuyFragment, and another
 * replaces them with a new GoogleWalletFragment. Both go through the activity's support fragment
 * manager stored when the view is created. The header container forwards taps to the fragment
 * found under the "RootWorkFragment" tag, which must already be added when this view is built.
 */
package org.torrovik.android.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.torrovik.android.Fragments.payments.GoogleWalletFragment;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.Fragments.BuyFragment;
import org.ixrevan.android.R;

public class SelectPaymentSystemFragment extends Fragment {

    public static final String TAG = "SelectPaymentSystemFragment";

    private MyApplication application = MyApplication.getInstance();

    private FragmentManager currentFragmentManager;
    private RootWorkFragment rootWorkFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // The activity's fragment manager is used, not this fragment's child manager, so the
        // replacement acts on the activity-level startGame container.
        currentFragmentManager = getActivity().getSupportFragmentManager();
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        //Нужна кнопка тоже общий класс.
        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        view.findViewById(R.id.vinners).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is created on each tap. Without addToBackStack, the Back button
                // does not undo the replacement.
                BuyFragment buyFragment = new BuyFragment();
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                ft.replace(R.id.startGame, buyFragment, "BuyFragment");
                // commitAllowingStateLoss lets the commit go through even after the activity's
                // state is saved; the change may then be lost if the activity is restored.
                ft.commitAllowingStateLoss();
            }
        });

        view.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the other option, with its own tag so the wallet fragment can be
                // found later by "GoogleWalletFragment".
                GoogleWalletFragment googleWalletFragment = new GoogleWalletFragment();
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                ft.replace(R.id.startGame, googleWalletFragment, "GoogleWalletFragment");
                ft.commitAllowingStateLoss();
            }
        });

        return view;
    }
}
