/*
 * Hosts two tabbed pages in a ViewPager with a SmartTabLayout strip, under a header that shows the
 * user's balance from the host activity's user data. Tapping the balance opens
 * BalanceHistoryActivity, and tapping the action bar container forwards to the RootWorkFragment
 * found by tag. A result with request code 1 is turned into a fill of the by-link page through
 * showByLink, which relies on the adapter and pager built in onCreateView.
 */
package org.ixrevan.android.Fragments.gain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.Fragments.RootWorkFragment;
import org.torrovik.android.MainActivity;
import org.ixrevan.android.R;

public class VkGainFragment extends Fragment {
    public static final String TAG = "VkGainFragment";

    private MainActivity activity;
    private TextView bBalance;
    private TextView title;

    /**
     * Built in onCreateView; page 0 is VkGainFastFragment and page 1 is VkGainByLinkFragment, and
     * showByLink depends on that order.
     */
    FragmentPagerItemAdapter adapter;
    ViewPager viewPager;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vk_gain_tabs, container, false);
        bBalance = (TextView) view.findViewById(R.id.action_bar);
        title = (TextView) view.findViewById(R.id.price);
        title.setText(R.string.add_task);

        // The host must be a MainActivity or this cast throws; the balance set here is read again
        // in onResume.
        activity = (MainActivity) getActivity();
        bBalance.setText(activity.getUserData().getBalance());
        bBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup by the tag "RootWorkFragment" runs at click time, so it finds
                // whatever fragment holds that tag when the user taps.
                RootWorkFragment rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
                rootWorkFragment.onActionsButtonClick();
            }
        });



        // Create tabs
        adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                .add(FragmentPagerItem.of(activity.getString(R.string.filter), VkGainFastFragment.class))
                .add(FragmentPagerItem.of(activity.getString(R.string.by_link), VkGainByLinkFragment.class))
                .create());

        viewPager = (ViewPager) view.findViewById(R.id.friends);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.avatar);
        viewPagerTab.setViewPager(viewPager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the balance again on each resume, so a balance changed while this fragment was
        // paused is shown on return.
        bBalance.setText(activity.getUserData().getBalance());
    }

    /**
     * Fills the by-link tab with the given type and link, then scrolls to it with animation.
     */
    public void showByLink(int type, String link) {
        // Index 1 is the by-link page, the second item added to the adapter in onCreateView.
        VkGainByLinkFragment byLinkFragment = (VkGainByLinkFragment) adapter.getPage(1);


        byLinkFragment.setData(type, link);
        // Passing true makes the pager scroll to the page with animation instead of jumping.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with non-null data is handled; the "link" extra is appended to the
        // fixed profile prefix and sent as type 3, so an extra of "abc" becomes that prefix
        // followed by "abc".
        if (requestCode == 1 && data != null) {
            String link = data.getStringExtra("link");
            showByLink(3, "http://vk.com/" + link);
        }
    }

    /**
     * Changes only the header text; the balance held in the activity's user data is left as it is,
     * so the next onResume shows that stored value again.
     */
    public void setBalance(String balance) {
        bBalance.setText(balance);
    }
}
