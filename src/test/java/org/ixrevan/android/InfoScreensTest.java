/*
 * Robolectric tests walk the keychain, money-out and about screens reached from the side menu.
 * They check each screen's balance, its menu button and its outward links. The shared activity
 * field is set by signIn, which also empties Robolectric's queue of started activities, so tap
 * returns only the intent started by its own click.
 */
package org.ixrevan.android;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keychain, money out and about: balance, menu, their links and the update button. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private MainActivity activity;

    /** Opens a menu group's screen and returns its view. */
    private View open(int group, String tag) throws Exception {
        // Child -1 opens the menu group itself, and the fragment is then looked up by the tag
        // passed in.
        App.tapMenu(activity, group, -1);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private Intent tap(View screen, int id) throws Exception {
        // performClick returns true only when a click listener is set, so the assertion also
        // proves the button is wired.
        assertTrue(screen.findViewById(id).performClick());
        StartApp.idle(300);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void signIn() throws Exception {
        // The loop that follows discards every intent started during sign-in.
        activity = App.signIn();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /** Balance (history) and menu button of a screen. */
    private void checkHeader(View screen, int balance, int menuButton) throws Exception {
        // Every screen must show the sign-up balance of 50, open the balance history on a tap, and
        // open the left menu from its menu button.
        assertEquals("50", ((TextView) screen.findViewById(balance)).getText().toString());
        assertEquals(BalanceHistoryActivity.class.getName(), tap(screen, balance).getComponent().getClassName());
        tap(screen, menuButton);
        assertTrue(activity.findViewById(R.id.left_menu).isShown());
    }

    @Test
    public void keychainAndMoneyOutShowBalanceAndMenuAndMoneyOutOpensTheSite() throws Exception {
        signIn();
        checkHeader(open(8, "KeychainFragment"), R.id.balance, R.id.menu);
        View moneyOut = open(7, "MoneyOutFragment");
        checkHeader(moneyOut, R.id.balance, R.id.menu);
        Intent site = tap(moneyOut, R.id.openSite);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://promo-board.example", site.getDataString());
    }

    @Test
    public void aboutHidesTheUpdateButtonForTheCurrentVersionAndOpensTheSite() throws Exception {
        signIn();
        View about = open(9, "AboutFragment");
        // R.id.list holds the update button, which is hidden when the installed version is
        // current. On this screen R.id.balance is the site link.
        assertEquals(View.GONE, about.findViewById(R.id.list).getVisibility());
        Intent site = tap(about, R.id.balance);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://portal.example", site.getDataString());
        checkHeader(about, R.id.action_bar, R.id.action_bar_container);

        // An offer wall's credit refreshes the header's balance and leaves the site link as it is.
        App.api("misc/getdaily", new JSONObject().put("token", MyApplication.getInstance().getToken()));
        SupersonicFactory.getInstance().credit(10, 10);
        StartApp.idle(500);
        // The daily bonus adds 10 to the 50, giving 60 in the header, while the site button keeps
        // its label.
        assertEquals("60", App.text(activity, R.id.action_bar));
        assertEquals("Перейти на сайт", App.text(activity, R.id.balance));
    }

    @Test
    public void aboutShowsTheUpdateButtonForAnOldVersionAndItOpensTheStore() throws Exception {
        // Version 0.9 makes the about screen show the update button, and the button hides itself
        // after opening the store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        signIn();
        View about = open(9, "AboutFragment");
        View update = about.findViewById(R.id.list);
        assertEquals(View.VISIBLE, update.getVisibility());
        Intent store = tap(about, R.id.list);
        assertFalse(update.isShown());
        assertEquals("market://details?id=org.ixrevan.android", store.getDataString());
    }
}
