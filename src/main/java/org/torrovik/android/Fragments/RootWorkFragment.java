package org.torrovik.android.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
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
        activity = (MainActivity) getActivity();
        ctx = activity.getBaseContext();
        currentFragmentManager = activity.getSupportFragmentManager();
        slidingMenu = (ActionsContentView) view.findViewById(R.id.actionsContentView);

        leftMenuItems = createLeftMenuItems();
        expListView = (ExpandableListView) view.findViewById(R.id.left_menu);
        expListView.setAdapter(new ExpListAdapter(ctx, leftMenuItems));
        expListView.setOnGroupExpandListener(new RootWorkFragment$3(this));
        expListView.setOnGroupClickListener(new RootWorkFragment$4(this));
        expListView.setOnChildClickListener(new RootWorkFragment$5(this));

        supersonic = SupersonicFactory.getInstance();
        supersonic.setOfferwallListener(new RootWorkFragment$1(this));
        supersonic.initOfferwall(activity, MainActivity.token);
        placementListener = new TJPlacementListener() {
            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                tjPlacement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
            }
        };
        Tapjoy.connect(ctx.getApplicationContext(), new RootWorkFragment$6(this));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            // MyReceiver starts the app with "b" = "1" to open the daily bonus.
            if ("1".equals(activity.getIntent().getStringExtra("b"))) {
                activity.showGetBonusFragment();
            } else {
                showFragment(HomeFragment.TAG);
            }
        }
    }

    private static List<LeftMenuItem> createLeftMenuItems() {
        List<LeftMenuItem> items = new ArrayList<>();
        LeftMenuItem earn = new LeftMenuItem("Заработать", R.drawable.ic_menu_earn);
        earn.addChieldMenuItem(new LeftMenuItem("Задания ВКонтакте", R.drawable.ic_menu_child, "VkEarnFragment"));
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
        if (currentFragmentManager.findFragmentByTag(fragmentTag) != null) {
            return;
        }
        Fragment fragment;
        switch (fragmentTag) {
            case GetBonusFragment.TAG: fragment = new GetBonusFragment(); break;
            case MyOrdersFragment.TAG: fragment = new MyOrdersFragment(); break;
            case SelectPaymentSystemFragment.TAG: fragment = new SelectPaymentSystemFragment(); break;
            case MoneyOutFragment.TAG: fragment = new MoneyOutFragment(); break;
            case KeychainFragment.TAG: fragment = new KeychainFragment(); break;
            case AboutFragment.TAG: fragment = new AboutFragment(); break;
            case SupportListFragment.TAG: fragment = new SupportListFragment(); break;
            default: fragment = new HomeFragment();
        }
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
        activity.runOnUiThread(new RootWorkFragment$2(this));
    }

    public void showSupersonicOfferwall() {
        supersonic.showOfferwall();
    }

    public void showTapjoyOfferwall() {
        if (placement != null) {
            placement.requestContent();
        }
    }

    public void showOfferVideo() {
        supersonic.showRewardedVideo();
    }
}
