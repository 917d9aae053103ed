/*
 * Drives the my-orders screen against the API server. openMyOrders signs in, places one order
 * through the API and opens the screen from the menu, so both tests start from that single row.
 * The helpers read row 0 through the adapter, open the long-press menu or the edit dialog, and
 * read the order's count back from the server, which lets the tests check that the screen and the
 * server agree. Balance checks follow the order's cost: 5 likes at 2 take 10 of the signed-in 50,
 * leaving 40.
 */
package org.ixrevan.android;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.ixrevan.android.Fragments.MyOrdersFragment;
import org.ixrevan.android.commons.Task;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the list, pause/start, edit and delete of one order. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    /**
     * The order's object, which the edit dialog must show as an underlined link and open when the
     * link is tapped.
     */
    private static final String WALL = "https://vk.com/wall1_2";

    /** Signs in, orders 5 likes at 2 through the API (balance 40) and opens my orders from the menu. */
    private static MainActivity openMyOrders() throws Exception {
        MainActivity activity = App.signIn();
        // Adds the order straight through the API with the signed-in token, so the screen shows it
        // on its first load.
        App.api("tasks/add", new JSONObject().put("token", MyApplication.getInstance().getToken())
                .put("type", "like").put("reward", 2).put("all_count", 5).put("object", WALL));
        // Menu group 5 is the my-orders entry, as in the group map that SignInTest walks.
        App.tapMenu(activity, 5, -1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(MyOrdersFragment.TAG));
        // Waits for the list's request to finish; exactly one row is expected, the order just
        // added.
        App.until("the orders", () -> list(activity).isShown() && list(activity).getCount() == 1);
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.tasksListView);
    }

    private static String row(MainActivity activity, int id) {
        ListView list = list(activity);
        // Builds row 0's view fresh from the adapter rather than reading an on-screen child, so it
        // works before layout. Only the first order is ever read.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    private static AlertDialog longPress(MainActivity activity) {
        ListView list = list(activity);
        // Calls the long-click listener directly instead of pressing a laid-out child; the menu it
        // opens is taken as the latest dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog edit(MainActivity activity, String count) {
        // A short tap on row 0 opens the edit dialog. The count is typed into it but is not sent
        // until the positive button is clicked.
        list(activity).performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.count)).setText(count);
        return dialog;
    }

    private static int serverCount() throws Exception {
        JSONObject order = App.api("tasks/my", new JSONObject().put("token", MyApplication.getInstance().getToken()))
                .getJSONArray("data").getJSONObject(0);
        // The completed field ends in the total count after its last space. For "0 из 5", the
        // greedy match up to that space is removed, leaving "5".
        return Integer.parseInt(order.getString("completed").replaceAll(".* ", ""));
    }

    @Test
    public void orderIsPausedStartedRaisedAndDeleted() throws Exception {
        MainActivity activity = openMyOrders();
        assertEquals("Запись wall1_2", row(activity, R.id.name));
        assertEquals("Активно", row(activity, R.id.status));
        assertEquals("0 из 5", row(activity, R.id.count));

        // Item 0 of the long-press menu pauses an active order. For a paused order, item 0 starts
        // it again and item 1 deletes it.
        AlertDialog menu = longPress(activity);
        assertEquals("Приостановить", menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        App.until("paused", () -> list(activity).isShown() && row(activity, R.id.status).equals("Приостановлено"));
        menu = longPress(activity);
        assertEquals("Запустить", menu.getListView().getAdapter().getItem(0));
        assertEquals("Удалить", menu.getListView().getAdapter().getItem(1));
        shadowOf(menu).clickOnItem(0);
        App.until("started", () -> list(activity).isShown() && row(activity, R.id.status).equals("Активно"));

        AlertDialog dialog = edit(activity, "8");
        TextView link = (TextView) dialog.findViewById(R.id.link);
        assertEquals(WALL, link.getText().toString());
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, WALL.length(), UnderlineSpan.class).length);
        link.performClick();
        assertEquals(WALL, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("2 балла", ((TextView) dialog.findViewById(R.id.price)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Raising 5 to 8 at 2 each costs 3 × 2 = 6 more, so the balance drops from 40 to 34 both
        // on screen and in the stored user data.
        App.until("the raised count", () -> row(activity, R.id.count).equals("0 из 8"));
        assertEquals("Задание успешно изменено!", ShadowToast.getTextOfLatestToast());
        assertEquals("34", App.text(activity, R.id.balance));
        assertEquals("34", MyApplication.getInstance().getUserData().getBalance());

        shadowOf(longPress(activity)).clickOnItem(1);
        // The row goes at once, before the server answers. The refund comes later: 8 undone × 2 =
        // 16 added to 34 gives 50.
        assertEquals(0, list(activity).getAdapter().getCount());
        App.until("the refund", () -> App.text(activity, R.id.balance).equals("50"));
        assertEquals("Задание успешно удалено!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.api("tasks/my", new JSONObject().put("token", MyApplication.getInstance().getToken()))
                .getJSONArray("data").length());
    }

    @Test
    public void countOutsideOneTo999OrEmptySendsNothingAndARefusalIsToasted() throws Exception {
        MainActivity activity = openMyOrders();
        // 1000 is above the 999 allowed, so the field ends up empty. Sending the empty count
        // toasts a refusal and leaves the server at 5.
        AlertDialog dialog = edit(activity, "1000");
        assertEquals("", ((EditText) dialog.findViewById(R.id.count)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idle(500);
        assertEquals("Укажите верное значение для поля количество.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, serverCount());

        // Two other users do the order: the count can't go below what is done.
        for (int i = 0; i < 2; i++) {
            // Each other user marks the order done, using the id of the Task behind row 0.
            App.api("tasks/done", new JSONObject().put("token", App.otherUserToken())
                    .put("task_id", ((Task) list(activity).getAdapter().getItem(0)).getId()));
        }
        edit(activity, "1").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With 2 done, a count of 1 is refused by the server and its message is toasted; the
        // stored count stays 5 and the list stays shown.
        App.until("the refusal", () -> "Количество не может быть меньше 2".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, serverCount());
        assertTrue(list(activity).isShown());
    }
}
