/*
 * Hosts the earning screen: a balance label, a menu button and a tabbed pager of task lists.
 * onCreateView reads the balance from MainActivity.getUserData() and finds RootWorkFragment by tag
 * for the menu button. It then builds five tabs, each a VkEarnTasksFragment whose only argument is
 * a TaskTypes name stored under "type". The pager uses the child fragment manager, so the tab
 * fragments live inside this fragment, and onResume rereads the balance so it shows changes made
 * while another activity was in front.
 */
package org.ixrevan.android.Fragments.earn;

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
import org.torrovik.android.commons.TaskTypes;

/**
 * Фрагмент в котором нет списка заданий. Интерфейс для перехода к списку заданий.
 */

public class VkEarnFragment extends Fragment {

    public static final String TAG = "VkEarnFragment";

    private TextView bBalance;
    private RootWorkFragment rootWorkFragment;
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newtest, container, false);

        bBalance = (TextView) view.findViewById(R.id.balance);

        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();

        //заполняем данные
        bBalance.setText(activity.getUserData().getBalance());

        rootWorkFragment = (RootWorkFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RootWorkFragment");

        // Tapping the balance opens BalanceHistoryActivity on top of the current activity.
        bBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, BalanceHistoryActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootWorkFragment.onActionsButtonClick();
            }
        });

        // Tabs appear in the order added, and each tab's fragment is created by the adapter from
        // the class and arguments held in its FragmentPagerItem.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(),
                FragmentPagerItems.with(getActivity())
                        .add(createFragmentPagerItem("Мне нравится", TaskTypes.LIKES))
                        .add(createFragmentPagerItem("Репосты", TaskTypes.REPOSTS))
                        .add(createFragmentPagerItem("Добавить в друзья", TaskTypes.FRIENDS))
                        .add(createFragmentPagerItem("Группы", TaskTypes.COMMUNITIES))
                        .add(createFragmentPagerItem("Комментарии", TaskTypes.COMMENTS))
                        .create());

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout)view.findViewById(R.id.viewpagertab);
        // Bound after setAdapter so the tab strip can take its titles from the adapter's items.
        viewPagerTab.setViewPager(viewPager);



        return view;
    }

    /**
     * Stores the enum's name() so VkEarnTasksFragment can turn it back with TaskTypes.valueOf; for
     * example, TaskTypes.LIKES is stored as "LIKES".
     */
    private FragmentPagerItem createFragmentPagerItem(String name, TaskTypes taskType){
        Bundle args = new Bundle();
        args.putString("type", taskType.name());
        return FragmentPagerItem.of(name, VkEarnTasksFragment.class, args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume always follows onCreateView, so bBalance is set by then; this refresh picks up
        // balance changes made in BalanceHistoryActivity or VkLikeActivity.
        bBalance.setText(activity.getUserData().getBalance());
    }

}
