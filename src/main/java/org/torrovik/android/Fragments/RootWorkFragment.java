/*
 * Builds the two-level left menu, routes its clicks to screens placed in root_frame or to offer
 * walls, and on first creation opens either the daily bonus or the home screen. The adapter and
 * the click listeners read the same leftMenuItems list, so a click position always indexes the
 * entry that the row shows. Screens are swapped through the activity's fragment manager and looked
 * up by tag so that a repeated choice does not rebuild them. Offer wall setup starts in
 * onCreateView, and the Tapjoy placement exists only after the asynchronous connect succeeds.
 */
package org.torrovik.android.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

import org.ixrevan.android.Fragments.GetBonusFragment;
import org.ixrevan.android.Fragments.HomeFragment;
import org.ixrevan.android.Fragments.KeychainFragment;
import org.ixrevan.android.Fragments.MoneyOutFragment;
import org.ixrevan.android.Fragments.MyOrdersFragment;
import org.ixrevan.android.Fragments.SelectPaymentSystemFragment;
import org.ixrevan.android.Fragments.earn.VkEarnFragment;
import org.ixrevan.android.Fragments.gain.VkGainFragment;
import org.ixrevan.android.Fragments.games.RandomFragment;
import org.ixrevan.android.Fragments.support.SupportListFragment;
import org.ixrevan.android.R;
import org.torrovik.android.MainActivity;
import org.torrovik.android.adapters.ExpListAdapter;
import org.torrovik.android.commons.LeftMenuItem;
import shared.ui.actionscontentview.ActionsContentView;

/**
 * The main frame: the left menu in the sliding menu, and the screen chosen there in root_frame.
 * It also sets up the offer walls (Supersonic, Tapjoy) that the screens open.
 */
public class RootWorkFragment extends Fragment {

    public static final String TAG = "RootWorkFragment";

    /**
     * These fields are read by the static nested listeners through their rootWorkFragment
     * reference.
     */
    MainActivity activity;
    Context ctx;
    ExpandableListView expListView;
    List<LeftMenuItem> leftMenuItems;
    ActionsContentView slidingMenu;
    FragmentManager currentFragmentManager;
    TJPlacement placement;
    TJPlacementListener placementListener;
    private Supersonic supersonic;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // The host must be MainActivity; any other activity makes this cast throw.
        activity = (MainActivity) getActivity();
        // The base context feeds the menu adapter, and Tapjoy gets its application context.
        ctx = activity.getBaseContext();
        // The activity's own manager, not a child manager, is used, so every screen belongs to the
        // activity and tags are looked up there.
        currentFragmentManager = activity.getSupportFragmentManager();
        slidingMenu = (ActionsContentView) view.findViewById(R.id.actionsContentView);

        leftMenuItems = createLeftMenuItems();
        expListView = (ExpandableListView) view.findViewById(R.id.left_menu);
        expListView.setAdapter(new ExpListAdapter(ctx, leftMenuItems));
        expListView.setOnGroupExpandListener(new GroupExpandListener(this));
        expListView.setOnGroupClickListener(new GroupClickListener(this));
        expListView.setOnChildClickListener(new ChildClickListener(this));

        supersonic = SupersonicFactory.getInstance();
        // The listener is set before initOfferwall, so it is already in place when init results
        // are reported.
        supersonic.setOfferwallListener(new SupersonicOfferwallListener(this));
        supersonic.initOfferwall(activity, MainActivity.token);
        // onContentReady shows the content as soon as it has loaded, so a single requestContent
        // call is enough to open the offer wall.
        placementListener = new TJPlacementListener() {
            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                tjPlacement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
            }
        };
        // The connect reports back through its listener; until onConnectSuccess runs, placement is
        // null and showTapjoyOfferwall does nothing.
        Tapjoy.connect(ctx.getApplicationContext(), new TapjoyConnectListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null only on a fresh start; after a restore the fragment manager
        // brings back the last screen, so nothing is replaced.
        if (savedInstanceState == null) {
            // MyReceiver starts the app with "b" = "1" to open the daily bonus.
            if ("1".equals(activity.getIntent().getStringExtra("b"))) {
                activity.showGetBonusFragment();
            } else {
                // HomeFragment.TAG has no case in showFragment, so it reaches the default branch,
                // which creates HomeFragment.
                showFragment(HomeFragment.TAG);
            }
        }
    }

    /**
     * Group positions follow insertion order: 0 is the earn group with four children, 1 and 2 have
     * one child each, 3 is the chat entry and 10 is support. Children carry the literal tags that
     * ChildClickListener compares, and the leaf groups carry the TAG constants that showFragment
     * switches on.
     */
    private static List<LeftMenuItem> createLeftMenuItems() {
        List<LeftMenuItem> items = new ArrayList<>();
        LeftMenuItem earn = new LeftMenuItem("Заработать", R.drawable.ic_menu_earn);
        earn.addChieldMenuItem(new LeftMenuItem("Задания ВКонтакте", R.drawable.ic_menu_child, "VkEarnFragment"));
        // Earn_offers, Earn_offers_2 and Earn_video open ad content rather than screens.
        earn.addChieldMenuItem(new LeftMenuItem("Предложения", R.drawable.ic_menu_child, "Earn_offers"));
        earn.addChieldMenuItem(new LeftMenuItem("Предложения 2", R.drawable.ic_menu_child, "Earn_offers_2"));
        earn.addChieldMenuItem(new LeftMenuItem("Видео", R.drawable.ic_menu_child, "Earn_video"));
        items.add(earn);
        LeftMenuItem gain = new LeftMenuItem("Продвижение", R.drawable.ic_menu_gain);
        gain.addChieldMenuItem(new LeftMenuItem("Заказать продвижение", R.drawable.ic_menu_child, "VkGainFragment"));
        items.add(gain);
        LeftMenuItem game = new LeftMenuItem("Игры", R.drawable.ic_menu_game);
        game.addChieldMenuItem(new LeftMenuItem("Случайный выигрыш", R.drawable.ic_menu_child, "RandomFragment"));
        items.add(game);
        // The chat entry opens HomeFragment.
        items.add(new LeftMenuItem("Чат", R.drawable.ic_menu_chat, HomeFragment.TAG));
        items.add(new LeftMenuItem("Ежедневный бонус", R.drawable.ic_menu_bonus, GetBonusFragment.TAG));
        items.add(new LeftMenuItem("Мои заказы", R.drawable.ic_menu_orders, MyOrdersFragment.TAG));
        items.add(new LeftMenuItem("Купить монеты", R.drawable.ic_menu_pay, SelectPaymentSystemFragment.TAG));
        items.add(new LeftMenuItem("Вывод денег", R.drawable.ic_menu_money_out, MoneyOutFragment.TAG));
        items.add(new LeftMenuItem("Брелоки", R.drawable.ic_menu_keychain, KeychainFragment.TAG));
        items.add(new LeftMenuItem("О приложении", R.drawable.ic_menu_about, AboutFragment.TAG));
        items.add(new LeftMenuItem("Поддержка", R.drawable.ic_menu_support, SupportListFragment.TAG));
        return items;
    }

    /** Shows the screen of a menu entry in root_frame, unless it is already there. */
    void showFragment(String fragmentTag) {
        // A repeated choice makes no transaction; for example, picking the bonus entry while
        // GetBonusFragment is shown returns here.
        if (currentFragmentManager.findFragmentByTag(fragmentTag) != null) {
            return;
        }
        Fragment fragment;
        // A switch on strings needs every TAG to be a compile-time constant, and two equal TAGs
        // would not compile.
        switch (fragmentTag) {
            case GetBonusFragment.TAG: fragment = new GetBonusFragment(); break;
            case MyOrdersFragment.TAG: fragment = new MyOrdersFragment(); break;
            case SelectPaymentSystemFragment.TAG: fragment = new SelectPaymentSystemFragment(); break;
            case MoneyOutFragment.TAG: fragment = new MoneyOutFragment(); break;
            case KeychainFragment.TAG: fragment = new KeychainFragment(); break;
            case AboutFragment.TAG: fragment = new AboutFragment(); break;
            case SupportListFragment.TAG: fragment = new SupportListFragment(); break;
            // Any tag without a case, the chat entry's HomeFragment.TAG included, gets a
            // HomeFragment stored under that tag.
            default: fragment = new HomeFragment();
        }
        // Passing fragmentTag to replace is what lets the lookup above find this screen next time.
        currentFragmentManager.beginTransaction().replace(R.id.root_frame, fragment, fragmentTag).commitAllowingStateLoss();
    }

    /** The menu button of every screen: opens the menu, or closes it when open. */
    public void onActionsButtonClick() {
        if (slidingMenu.isActionsShown()) {
            slidingMenu.showContent();
        } else {
            slidingMenu.showActions();
        }
    }

    /** Shows the random game; reload makes a new screen even when the game is shown already. */
    public void showRandomFragment(boolean reload) {
        if (reload || currentFragmentManager.findFragmentByTag(RandomFragment.TAG) == null) {
            currentFragmentManager.beginTransaction().replace(R.id.root_frame, new RandomFragment(), RandomFragment.TAG).commitAllowingStateLoss();
        }
    }

    public void showOfferwall() {
        // runOnUiThread lets this be called from any thread; on the main thread the task runs at
        // once.
        activity.runOnUiThread(new ShowSupersonicOfferwallTask(this));
    }

    public void showSupersonicOfferwall() {
        // This runs on the calling thread; showOfferwall is the variant that moves to the main
        // thread first.
        supersonic.showOfferwall();
    }

    public void showTapjoyOfferwall() {
        // placement stays null until the Tapjoy connect succeeds, so an earlier click is ignored
        // with no feedback.
        if (placement != null) {
            // requestContent starts loading, and placementListener.onContentReady then shows the
            // content.
            placement.requestContent();
        }
    }

    public void showOfferVideo() {
        supersonic.showRewardedVideo();
    }

    /**
     * Supersonic offerwall listener. Only a credit event triggers app work. The other callbacks just
     * log or do nothing.
     */
    static class SupersonicOfferwallListener implements OfferwallListener {

        /**
         * The static nested listeners hold an explicit fragment reference and use it to reach the
         * fragment's fields and methods.
         */
        SupersonicOfferwallListener(RootWorkFragment rootWorkFragment) {
            this.rootWorkFragment = rootWorkFragment;
        }

        /**
         * Every credit event refreshes the balance through the activity. The credit values are only
         * logged. Returns true on every call.
         */
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            Log.d("RootWorkFragment", "onOfferwallAdCredited : " + credits + " ," + totalCredits + " ," + totalCreditsFlag);
            rootWorkFragment.activity.startUpdateBalanceTask();
            return true;
        }

        public void onOfferwallClosed() {
        }

        public void onOfferwallInitFail(SupersonicError superSonicError) {
            Log.d("RootWorkFragment", "onOfferwallInitFail : " + superSonicError.toString());
        }

        public void onOfferwallInitSuccess() {
            Log.d("RootWorkFragment", "onOfferwallInitSuccess");
        }

        public void onOfferwallOpened() {
        }

        public void onOfferwallShowFail(SupersonicError superSonicError) {
            Log.d("RootWorkFragment", "onOfferwallShowFail : " + superSonicError.toString());
        }

        public void onGetOfferwallCreditsFail(SupersonicError superSonicError) {
        }

        final RootWorkFragment rootWorkFragment;
    }

    /**
     * Wraps showSupersonicOfferwall in a Runnable for callers that take one.
     */
    static class ShowSupersonicOfferwallTask implements Runnable {
        ShowSupersonicOfferwallTask(RootWorkFragment rootWorkFragment) {
            this.rootWorkFragment = rootWorkFragment;
        }

        public void run() {
            rootWorkFragment.showSupersonicOfferwall();
        }

        final RootWorkFragment rootWorkFragment;
    }

    /**
     * Keeps at most one menu group expanded: expanding a new group collapses the previous one.
     */
    static class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
        GroupExpandListener(RootWorkFragment rootWorkFragment) {
            this.rootWorkFragment = rootWorkFragment;
            // -1 marks that no group has been expanded yet.
            previousGroup = -1;
        }
        public void onGroupExpand(int groupPosition) {
            // Example: expanding group 0 and then group 2 collapses 0 and stores 2; expanding 2
            // again skips the collapse.
            if (groupPosition != previousGroup) {
                rootWorkFragment.expListView.collapseGroup(previousGroup);
            }
            // Collapses made elsewhere, such as the loop in ChildClickListener, do not update
            // previousGroup, so it may name a group that is already collapsed.
            previousGroup = groupPosition;
        }

        final RootWorkFragment rootWorkFragment;
        int previousGroup;
    }

    /**
     * Left menu group click. A group with children only opens or closes; any other group shows its
     * screen and closes the menu.
     */
    static class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        GroupClickListener(RootWorkFragment rootWorkFragment) {
            this.rootWorkFragment = rootWorkFragment;
        }

        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // groupPosition indexes leftMenuItems directly because the adapter was built from this
            // same list.
            LeftMenuItem item = rootWorkFragment.leftMenuItems.get(groupPosition);
            if (!item.getChieldMenuItems().isEmpty()) {
                // Returning false leaves the click to ExpandableListView, which expands or
                // collapses the group.
                return false;
            }
            rootWorkFragment.showFragment(item.getFragmentTag());
            // The menu closes even when showFragment returned early because the screen was already
            // shown.
            rootWorkFragment.slidingMenu.showContent();
            // Returning true consumes the click, so a leaf group is never toggled.
            return true;
        }

        final RootWorkFragment rootWorkFragment;
    }

    /**
     * Left menu child click. Three tags open ad offerwalls or video. Any other tag swaps the main
     * content fragment.
     */
    static class ChildClickListener implements ExpandableListView.OnChildClickListener {
        ChildClickListener(RootWorkFragment rootWorkFragment) {
            this.rootWorkFragment = rootWorkFragment;
        }

        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The tag is looked up by group, then child, from leftMenuItems.
            String fragmentTag = rootWorkFragment.leftMenuItems.get(groupPosition).getChieldMenuItems().get(childPosition).getFragmentTag();
            // Offer tags are matched case-insensitively, while the fragment tags below are matched
            // case-sensitively.
            if (fragmentTag.equalsIgnoreCase("Earn_offers")) {
                // Tapjoy
                rootWorkFragment.showTapjoyOfferwall();
                // The offer branches close the menu but leave the earn group expanded, unlike the
                // screen branch below.
                rootWorkFragment.slidingMenu.showContent();
            } else if (fragmentTag.equalsIgnoreCase("Earn_offers_2")) {
                // This goes through showOfferwall, which moves to the main thread, while the
                // Tapjoy branch calls directly.
                rootWorkFragment.showOfferwall();
                rootWorkFragment.slidingMenu.showContent();
            } else if (fragmentTag.equalsIgnoreCase("Earn_video")) {
                rootWorkFragment.showOfferVideo();
                rootWorkFragment.slidingMenu.showContent();
            } else {
                // These literal tags must match the child tags in createLeftMenuItems; each branch
                // reuses a screen already held under its tag and otherwise replaces root_frame.
                if (fragmentTag.equals("VkEarnFragment")) {
                    // The cast assumes that whatever is stored under this tag is a VkEarnFragment.
                    VkEarnFragment vkEarnFragment = (VkEarnFragment) rootWorkFragment.currentFragmentManager.findFragmentByTag("VkEarnFragment");
                    if (vkEarnFragment == null) {
                        vkEarnFragment = new VkEarnFragment();
                        FragmentTransaction ft = rootWorkFragment.currentFragmentManager.beginTransaction();
                        ft.replace(R.id.root_frame, vkEarnFragment, "VkEarnFragment");
                        // commitAllowingStateLoss does not throw after the activity has saved state,
                        // but the change may be lost on restore.
                        ft.commitAllowingStateLoss();
                    }
                } else if (fragmentTag.equals("VkGainFragment")) {
                    VkGainFragment vkGainFragment = (VkGainFragment) rootWorkFragment.currentFragmentManager.findFragmentByTag("VkGainFragment");
                    if (vkGainFragment == null) {
                        vkGainFragment = new VkGainFragment();
                        FragmentTransaction ft = rootWorkFragment.currentFragmentManager.beginTransaction();
                        ft.replace(R.id.root_frame, vkGainFragment, "VkGainFragment");
                        ft.commitAllowingStateLoss();
                    }
                } else if (fragmentTag.equals("RandomFragment")) {
                    RandomFragment randomFragment = (RandomFragment) rootWorkFragment.currentFragmentManager.findFragmentByTag("RandomFragment");
                    if (randomFragment == null) {
                        randomFragment = new RandomFragment();
                        FragmentTransaction ft = rootWorkFragment.currentFragmentManager.beginTransaction();
                        ft.replace(R.id.root_frame, randomFragment, "RandomFragment");
                        ft.commitAllowingStateLoss();
                    }
                }
                // The menu closes and every group collapses whether or not a new screen was made,
                // and also for a tag that matches no branch.
                rootWorkFragment.slidingMenu.showContent();
                // getCount is the visible row count, which includes expanded children, so the loop
                // covers every group index.
                int ngroups = rootWorkFragment.expListView.getCount();
                for (int i = 0; i < ngroups; i++) {
                    rootWorkFragment.expListView.collapseGroup(i);
                }
            }
            // Returns false in every branch, so the click is reported as not handled.
            return false;
        }


        final RootWorkFragment rootWorkFragment;
    }

    /**
     * Tapjoy connect callback. The offerwall placement is created only after a successful connect.
     */
    static class TapjoyConnectListener implements TJConnectListener {
        TapjoyConnectListener(RootWorkFragment rootWorkFragment) {
            this.rootWorkFragment = rootWorkFragment;
        }
        /**
         * Once this runs, showTapjoyOfferwall has a placement to request content from.
         */
        public void onConnectSuccess() {
            Log.d("RootWorkFragment", "connectToTapjoy onConnectSuccess");
            // placementListener is read at this moment, so it must already be assigned. The
            // application context is used.
            rootWorkFragment.placement = new TJPlacement(rootWorkFragment.ctx.getApplicationContext(), "offerwall_unit", rootWorkFragment.placementListener);
        }

        /**
         * Each later onCreateView calls connect again, and that is the only retry here.
         */
        public void onConnectFailure() {
            // On failure, placement is left unchanged.
            Log.d("RootWorkFragment", "connectToTapjoy onConnectFailure");
        }

        final RootWorkFragment rootWorkFragment;
    }
}
