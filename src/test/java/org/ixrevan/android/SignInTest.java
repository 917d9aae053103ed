/*
 * Checks sign-in and the main frame. Every test but the first signs in through App.signIn, then
 * drives the side menu or the bonus receiver, checking by fragment tag which screen is shown. The
 * menu is an expandable list: groups 0 to 2 hold children, and each later group opens one screen
 * directly. Opening a screen closes the menu, so every step opens it again.
 */
package org.ixrevan.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ExpandableListView;

import org.ixrevan.android.Fragments.GetBonusFragment;
import org.ixrevan.android.Fragments.HomeFragment;
import org.ixrevan.android.Fragments.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.torrovik.android.MyReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, the main frame and its menu, and the bonus receiver. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void offlineVkTapAsksToCheckTheConnection() throws Exception {
        // This test builds the activity itself, so it starts the host services before launching.
        StartApp.startHost();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the VK button shows a dialog instead of signing in, and the
        // login screen stays.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StartApp.launcherIntent()).setup().get();
        App.click(activity, R.id.vk_login_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Проверьте соединение с интернет!", shadowOf(dialog).getMessage().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG));
    }

    @Test
    public void vkTapSignsInAndShowsTheChatThenTheMenuOpensEachScreen() throws Exception {
        MainActivity activity = App.signIn();
        assertNotNull(MyApplication.getInstance().getToken());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RootWorkFragment"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG));
        // 50 is the balance every signed-in test starts from.
        assertEquals("50", App.text(activity, R.id.balance));

        App.openMenu(activity);
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.left_menu);
        assertTrue(menu.isShown());
        // Each index is a group's position. The first three are null because those groups expand
        // instead of opening a screen.
        String[] groupTags = {null, null, null, "HomeFragment", "GetBonusFragment", "MyOrdersFragment",
                "SelectPaymentSystemFragment", "MoneyOutFragment", "KeychainFragment", "AboutFragment", "SupportListFragment"};
        for (int group = 3; group < groupTags.length; group++) {
            // The flat position is needed because performItemClick counts visible rows, including
            // the children of any expanded group.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
            StartApp.idle(300);
            assertNotNull(groupTags[group], activity.getSupportFragmentManager().findFragmentByTag(groupTags[group]));
            assertTrue(!menu.isShown());
            App.openMenu(activity);
        }
        // Children: earn's VK tasks, gain, game; opening a group closes the one open before.
        String[][] children = {{"0", "VkEarnFragment"}, {"1", "VkGainFragment"}, {"2", "RandomFragment"}};
        // Each step expands one group and checks that only it is expanded, then opens that group's
        // first child.
        for (String[] child : children) {
            int group = Integer.parseInt(child[0]);
            menu.expandGroup(group);
            StartApp.idle(100);
            for (int other = 0; other < 3; other++) {
                assertEquals(other == group, menu.isGroupExpanded(other));
            }
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
            StartApp.idle(500);
            assertNotNull(child[1], activity.getSupportFragmentManager().findFragmentByTag(child[1]));
            App.openMenu(activity);
        }
    }

    @Test
    public void receiverShowsTheBonusScreenInTheOpenAppOrStartsTheApp() throws Exception {
        MainActivity activity = App.signIn();
        // With the app open, the receiver shows the bonus screen in the current activity.
        new MyReceiver().onReceive(activity, new Intent());
        StartApp.idle(300);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(GetBonusFragment.TAG));

        // Clearing the app's current activity makes the receiver start MainActivity with extra b
        // set to "1".
        MyApplication.getInstance().mainActivity = null;
        new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("b"));
        MainActivity second = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        StartApp.idle(500);
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag(GetBonusFragment.TAG));
        // The activity started with that extra shows the bonus screen instead of the home screen.
        assertNull(second.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG));
    }
}
