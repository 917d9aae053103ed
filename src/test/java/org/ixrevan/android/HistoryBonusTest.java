/*
 * Robolectric tests for the bonus and offer-wall screen shown by
 * MainActivity.showGetBonusFragment, and for BalanceHistoryActivity opened from the balance.
 * Server state is changed outside the app with App.api. The offer-wall objects expose counters
 * that the tests read before and after each tap. Balances trace from the 50 given at sign-in: +10
 * for the daily bonus and −5 for a game.
 */
package org.ixrevan.android;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.tapjoy.TJPlacement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prisarel.offerwall.Offerwall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.Fragments.RootWorkFragment;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily bonus and offer walls (GetBonusFragment), and the balance history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBonusTest {

    /**
     * The work fragment is found by its tag. The tests call its methods and read its private
     * placement field.
     */
    private static RootWorkFragment root(MainActivity activity) {
        return (RootWorkFragment) activity.getSupportFragmentManager().findFragmentByTag("RootWorkFragment");
    }

    /**
     * Each call shows the bonus screen anew, so a second call reflects the state the first one
     * left behind.
     */
    private static void showBonus(MainActivity activity) throws Exception {
        activity.showGetBonusFragment();
        StartApp.idle(500);
    }

    /** Taps the balance and creates the history the tap asks for. */
    private static BalanceHistoryActivity openHistory(MainActivity activity) throws Exception {
        App.click(activity, R.id.balance);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BalanceHistoryActivity.class.getName(), started.getComponent().getClassName());
        // create() alone runs only onCreate, so the request the history starts there may still be
        // pending when the caller inspects it.
        return Robolectric.buildActivity(BalanceHistoryActivity.class, started).create().get();
    }

    /**
     * Inflates the row at the given position through the adapter and reads the text of the view
     * with the given id.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void bonusIsTakenOnceAndTheHistoryShowsItAndTheGame() throws Exception {
        MainActivity activity = App.signIn();
        App.newRound();
        showBonus(activity);
        View bonus = activity.findViewById(R.id.getBonus);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        bonus.performClick();
        // The button hides on the tap itself, before the server answers.
        assertEquals(View.GONE, bonus.getVisibility());
        StartApp.idle(500);
        assertEquals("Вы успешно получили ежедневный бонус!", ShadowToast.getTextOfLatestToast());
        // 50 + 10 = 60 once the bonus is granted, and the button stays hidden when the screen is
        // shown again.
        assertEquals("60", App.text(activity, R.id.balance));
        showBonus(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.getBonus).getVisibility());

        root(activity).showRandomFragment(false);
        StartApp.idle(500);
        // Starting the game costs 5, so the history header reads 60 − 5 = 55.
        App.click(activity, R.id.startGame);
        StartApp.idle(800);
        BalanceHistoryActivity history = openHistory(activity);
        StartApp.idle(500);
        assertEquals("55", App.text(history, R.id.action_bar));
        ListView list = (ListView) history.findViewById(R.id.action_context_bar);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Rows come newest first: the game, then the daily bonus, then the sign-up bonus. Each row
        // also needs a date in day.month.year hours:minutes form.
        String[][] rows = {{"Участие в игре", "-5"}, {"Ежедневный бонус", "+10"}, {"Бонус за регистрацию", "+50"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], row(list, i, R.id.down));
            assertEquals(rows[i][1], row(list, i, R.id.action_bar));
            assertTrue(row(list, i, R.id.listview).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        }
    }

    @Test
    public void bonusCutOffOrTakenElsewhereIsRefusedWithAMessage() throws Exception {
        MainActivity activity = App.signIn();
        showBonus(activity);
        // Under App.cut for both schemes the tap ends in the network toast. The button stays
        // visible so the bonus can be tried again.
        App.cut(() -> {
            App.click(activity, R.id.getBonus);
            App.until("the network toast", () -> "Сетевая проблема. Попробуйте позже.".equals(ShadowToast.getTextOfLatestToast()));
        }, "http", "https");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.getBonus).getVisibility());
        // The daily bonus is taken through the API, so the screen's next tap gets the
        // already-taken toast and the balance stays 50.
        App.api("misc/getdaily", new JSONObject().put("token", MyApplication.getInstance().getToken()));
        App.click(activity, R.id.getBonus);
        StartApp.idle(500);
        assertEquals("Вы уже получили бонус сегодня. Приходите завтра!", ShadowToast.getTextOfLatestToast());
        assertEquals("50", App.text(activity, R.id.balance));
    }

    @Test
    public void historyBackCancelsItsRequestAndAnErrorShowsItsMessage() throws Exception {
        MainActivity activity = App.signIn();
        BalanceHistoryActivity history = openHistory(activity);
        // Back through R.id.action_bar_container finishes the history. The list adapter is still
        // null after the wait, so no answer was applied.
        App.click(history, R.id.action_bar_container);
        assertTrue(history.isFinishing());
        StartApp.idle(500);
        assertNull(((ListView) history.findViewById(R.id.action_context_bar)).getAdapter());

        // An invalid token makes the history request fail: the server's message is toasted and the
        // R.id.edit_query view becomes visible.
        MyApplication.getInstance().setToken("expired");
        history = openHistory(activity);
        StartApp.idle(500);
        assertEquals("Неверный токен. Войдите заново", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, history.findViewById(R.id.edit_query).getVisibility());
    }

    @Test
    public void screenClearsNotificationsAndEachButtonReachesItsWall() throws Exception {
        MainActivity activity = App.signIn();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before the screen opens must be cleared once the bonus screen
        // shows.
        notifications.notify(1, new Notification());
        // With no offers counted, the R.id.adapps button stays hidden. Setting the count to 3
        // later makes the button's tap raise the Offerwall counter.
        Offerwall.offersCount = 0;
        showBonus(activity);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(View.GONE, activity.findViewById(R.id.adapps).getVisibility());

        Supersonic supersonic = SupersonicFactory.getInstance();
        int walls = supersonic.offerwallShown, videos = supersonic.videoShown;
        App.click(activity, R.id.bOffers);
        App.click(activity, R.id.bOffersVideo);
        assertEquals(walls + 1, supersonic.offerwallShown);
        assertEquals(videos + 1, supersonic.videoShown);
        // placement is private in RootWorkFragment, so reflection reads the TJPlacement whose
        // shown counter the tapjoy button must raise to 1.
        Field placement = RootWorkFragment.class.getDeclaredField("placement");
        placement.setAccessible(true);
        App.click(activity, R.id.tapjoy);
        assertEquals(1, ((TJPlacement) placement.get(root(activity))).shown);

        App.click(activity, R.id.instruction);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.earn_text_instruction), shadowOf(dialog).getMessage().toString());

        // The rating panel shows before the app is rated. Tapping evaluate opens the store page
        // and marks the app rated, and the panel is gone when the screen is shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rateWrap).getVisibility());
        App.click(activity, R.id.evaluate);
        assertEquals("market://details?id=org.ixrevan.android", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(MyApplication.getInstance().isRatedApp());

        Offerwall.offersCount = 3;
        showBonus(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.rateWrap).getVisibility());
        int shown = Offerwall.shown;
        App.click(activity, R.id.adapps);
        assertEquals(shown + 1, Offerwall.shown);

        // An offer done on the Supersonic wall: the balance is asked anew.
        App.api("misc/getdaily", new JSONObject().put("token", MyApplication.getInstance().getToken()));
        // The daily bonus is granted on the server first, so the 60 shown after the credit
        // callback matches the server's balance.
        supersonic.credit(10, 10);
        StartApp.idle(500);
        assertEquals("60", App.text(activity, R.id.balance));
    }
}
