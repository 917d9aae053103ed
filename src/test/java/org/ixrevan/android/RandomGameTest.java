/*
 * Checks the random game screen. showGame asks the work fragment to show the game and lets the
 * app's requests run, and each test then reads the screen's texts and visibility. Joining costs 5
 * of the signed-in 50 coins. A round needs 3 players, and their stakes form the bank the winner
 * gets.
 */
package org.ixrevan.android;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.torrovik.android.Fragments.RootWorkFragment;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The random game (RandomFragment). */
@RunWith(RobolectricTestRunner.class)
public class RandomGameTest {

    private static void showGame(MainActivity activity) throws Exception {
        ((RootWorkFragment) activity.getSupportFragmentManager().findFragmentByTag("RootWorkFragment")).showRandomFragment(true);
        // Half a second lets the game's request answer and the screen fill in before its views are
        // read.
        StartApp.idle(500);
    }

    private static String token() {
        return MyApplication.getInstance().getToken();
    }

    @Test
    public void userJoinsAndTheRoundsWinnerShows() throws Exception {
        MainActivity activity = App.signIn();
        // Starts a new round so the user is its first player, as the texts below expect.
        App.newRound();
        // The game is asked for and joined with the user's token over https alone
        App.cut(() -> {
            showGame(activity);
            assertEquals(View.GONE, activity.findViewById(R.id.text).getVisibility());
            assertEquals("Ближайший розыгрыш: когда наберётся 3 игрока", App.text(activity, R.id.text1));
            App.click(activity, R.id.startGame);
            StartApp.idle(800);
        }, "http");
        // Joining took the 5-coin stake (50 − 5 = 45) and hides the join button while the user is
        // in the round.
        assertEquals("45", App.text(activity, R.id.balance));
        assertEquals(View.GONE, activity.findViewById(R.id.startGame).getVisibility());
        assertEquals("В игре: 1 игрок. Банк: 5 монет.", App.text(activity, R.id.text));

        // Two other users join, making the 3 players needed; the round is played and the list
        // shows its winner.
        for (int i = 0; i < 2; i++) {
            App.api("games/random", new JSONObject().put("token", App.otherUserToken()));
        }
        showGame(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startGame).getVisibility());
        ListView vinners = (ListView) activity.findViewById(R.id.vinners);
        View row = vinners.getAdapter().getView(0, null, vinners);
        assertTrue(((TextView) row.findViewById(R.id.search_badge)).getText().toString().startsWith("Пользователь "));
        // The winner gets the whole bank, 3 × 5 = 15.
        assertEquals("15", ((TextView) row.findViewById(R.id.successMessage)).getText().toString());
        // The date column must be exactly 16 characters of digits, dots, colons and spaces.
        assertTrue(((TextView) row.findViewById(R.id.search_edit_frame)).getText().toString().matches("[\\d.: ]{16}"));
    }

    @Test
    public void userWithTooFewCoinsOrNoNetworkIsToldAndCanTryAgain() throws Exception {
        MainActivity activity = App.signIn();
        // An order of 48 likes at 1 leaves 50 − 48 = 2 coins, fewer than a 5-coin stake, so
        // joining is refused with a toast.
        App.api("tasks/add", new JSONObject().put("token", token()).put("type", "like").put("reward", "1")
                .put("all_count", "48").put("object", "https://vk.com/wall1_1"));
        showGame(activity);
        App.click(activity, R.id.startGame);
        StartApp.idle(500);
        assertEquals("Недостаточно баллов на балансе", ShadowToast.getTextOfLatestToast());
        assertGameShown(activity);

        App.cut(() -> {
            // Resets the toasts so the wait below sees only a new toast, not the one left from the
            // refusal.
            ShadowToast.reset();
            App.click(activity, R.id.startGame);
            App.until("the network toast", () -> "Сетевая проблема. Попробуйте позже.".equals(ShadowToast.getTextOfLatestToast()));
            assertGameShown(activity);

            ShadowToast.reset();
            // Reopening the game with the network cut toasts the failure and hides the progress
            // view again.
            showGame(activity);
            assertEquals("Сетевая проблема. Попробуйте позже.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.progressWrapper).getVisibility());
        }, "http", "https");
    }

    private static void assertGameShown(MainActivity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.progressWrapper).getVisibility());
        assertTrue(activity.findViewById(R.id.startGame).isShown());
    }
}
