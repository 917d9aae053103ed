/*
 * Shows a screen of payment choices and, on a tap, replaces the content of R.id.root_frame with
 * the matching payment fragment. onCreateView inflates the layout and caches the activity's
 * fragment manager and the fragment tagged "RootWorkFragment", then attaches one click listener
 * per button. Three buttons open YandexKassaFragment with a different Type, one opens BuyFragment
 * and one opens GoogleWalletFragment, each under its own tag. The menu button passes the tap to
 * RootWorkFragment.onActionsButtonClick.
 */
package org.ixrevan.android.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.torrovik.android.Fragments.payments.GoogleWalletFragment;
import org.ixrevan.android.Fragments.payments.YandexKassaFragment;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.torrovik.android.Fragments.RootWorkFragment;

public class SelectPaymentSystemFragment extends Fragment {

    public static final String TAG = "SelectPaymentSystemFragment";

    private RootWorkFragment rootWorkFragment;
    private FragmentManager currentFragmentManager;

    private MyApplication application = MyApplication.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_select_payment_systems, container, false);
        // The activity-level manager is used rather than getChildFragmentManager, so the
        // replacements below go into the activity's R.id.root_frame container and not into a
        // container inside this fragment.
        currentFragmentManager = getActivity().getSupportFragmentManager();
        // The menu button depends on a fragment having been added under the tag "RootWorkFragment"
        // before this view is created, because the lookup happens once, here, and not on each tap.
        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        view.findViewById(R.id.yandex_kassa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = YandexKassaFragment.newInstance(YandexKassaFragment.Type.CARD);
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                // replace removes whatever is in root_frame and adds the new fragment. All three
                // variants share the tag "YandexKassaFragment", so a tag lookup finds whichever
                // one was opened last.
                ft.replace(R.id.root_frame, fragment, "YandexKassaFragment");
                // commitAllowingStateLoss still runs after the activity has saved its state, where
                // commit would throw IllegalStateException; the swap may then be lost if the
                // activity is restored. No addToBackStack call is made, so the transaction is not
                // recorded on the back stack.
                ft.commitAllowingStateLoss();
            }
        });

        view.findViewById(R.id.yandex_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same transaction as the card button; only the Type passed to newInstance
                // differs.
                Fragment fragment = YandexKassaFragment.newInstance(YandexKassaFragment.Type.YANDEXMONEY);
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                ft.replace(R.id.root_frame, fragment, "YandexKassaFragment");
                ft.commitAllowingStateLoss();
            }
        });

        view.findViewById(R.id.yandex_webmoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = YandexKassaFragment.newInstance(YandexKassaFragment.Type.WEBMONEY);
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                ft.replace(R.id.root_frame, fragment, "YandexKassaFragment");
                ft.commitAllowingStateLoss();
            }
        });

        view.findViewById(R.id.interkassa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BuyFragment is constructed directly with no arguments, unlike the newInstance
                // factory used above.
                Fragment fragment = new BuyFragment();
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                ft.replace(R.id.root_frame, fragment, "BuyFragment");
                ft.commitAllowingStateLoss();

            }
        });

        view.findViewById(R.id.gw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept under its own tag so it can be found apart from the YandexKassaFragment
                // variants.
                Fragment fragment = new GoogleWalletFragment();
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                ft.replace(R.id.root_frame, fragment, "GoogleWalletFragment");
                ft.commitAllowingStateLoss();
            }
        });

        return view;
    }


}
