/*
 * Robolectric tests drive the chat screen of MainActivity against a running host. Another user
 * posts messages through App.api, the signed-in user sends through the message field and the send
 * button, and the texts are read back from the list's ChatListViewAdapter to check their order.
 * The first test must run its steps in sequence, because each assertion reads the list state that
 * the earlier sends and polls left behind. The second test lowers the reported package version
 * before sign-in so the update dialog appears.
 */
package org.ixrevan.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.ixrevan.android.commons.ChatMessage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.torrovik.android.BalanceHistoryActivity;
import org.torrovik.android.MainActivity;
import org.torrovik.android.adapters.ChatListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat: polls, sending, replying to a name, the update dialog, balance and menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Reads the texts from the adapter's items rather than from row views, so rows that are off
     * screen count too.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (ChatMessage m : ((ChatListViewAdapter) list.getAdapter()).getItems()) {
            texts.add(m.getText());
        }
        return texts;
    }

    /**
     * Every send is followed by StartApp.idle(300) before the caller inspects the list or the
     * field.
     */
    private static void send(MainActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.message)).setText(text);
        App.click(activity, R.id.send);
        StartApp.idle(300);
    }

    @Test
    public void sentAndOthersMessagesShowInOrderAndNewOnesAreAppended() throws Exception {
        StartApp.startHost();
        String other = App.otherUserToken();
        // Fifteen messages from the other user exist before sign-in, so the list opens with more
        // rows than fit and ends on one of them.
        for (int i = 0; i < 15; i++) { // more than a screen
            App.api("misc/send_chat", new JSONObject().put("token", other).put("text", "до входа"));
        }
        MainActivity activity = App.signIn();
        // No dialog appears at sign-in, because here the reported version is left as installed,
        // unlike in the second test.
        assertNull(ShadowDialog.getLatestDialog());
        ListView list = (ListView) activity.findViewById(R.id.chatListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendMessageWrapper).getVisibility());
        List<String> before = texts(list);
        assertEquals("до входа", before.get(before.size() - 1));
        // The last row is built through the adapter to check that its user label begins with the
        // fixed prefix and that its button text is not empty.
        View row = list.getAdapter().getView(before.size() - 1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.search_badge)).getText().toString().startsWith("Пользователь "));
        assertTrue(((TextView) row.findViewById(R.id.search_button)).getText().length() > 0);

        send(activity, "Привет, мир & всё+ещё 100%");
        send(activity, "второе");
        assertEquals(texts(list).size() - 1, list.getLastVisiblePosition()); // the sent message is in sight
        // A whitespace-only text keeps its three spaces in the field, and the full-list comparison
        // below shows that no row was added for it.
        send(activity, "   ");
        assertEquals("   ", App.text(activity, R.id.message));
        App.api("misc/send_chat", new JSONObject().put("token", other).put("text", "ответ"));
        // The 3500 ms wait covers the poll that brings the reply. The list must then equal the old
        // texts plus the two sends and the reply, in that order.
        StartApp.idle(3500);
        List<String> after = texts(list);
        before.addAll(List.of("Привет, мир & всё+ещё 100%", "второе", "ответ"));
        assertEquals(before, after);
        View down = activity.findViewById(R.id.down);
        // The down button is visible after the reply arrives. Tapping it hides the button and
        // brings the last row into view.
        assertEquals(View.VISIBLE, down.getVisibility());
        App.click(activity, R.id.down);
        assertEquals(View.GONE, down.getVisibility());
        assertEquals(after.size() - 1, list.getLastVisiblePosition());

        // Tapping a row fills the message field with that row's user name followed by a comma and
        // a space.
        list.performItemClick(null, after.size() - 1, 0);
        String name = ((ChatListViewAdapter) list.getAdapter()).getItems().get(after.size() - 1).getUserName();
        assertEquals(name + ", ", App.text(activity, R.id.message));

        App.click(activity, R.id.balance);
        assertEquals(BalanceHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        App.openMenu(activity);
        assertTrue(activity.findViewById(R.id.left_menu).isShown());
    }

    @Test
    public void oldVersionAsksOnceToUpdateAndOkOpensTheStore() throws Exception {
        // Setting the installed version name to 0.9 makes the app consider itself outdated, so
        // sign-in shows the update dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        MainActivity activity = App.signIn();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Есть более свежая версия приложения! Обновимся?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle(100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=org.ixrevan.android", store.getDataString());

        // After the dialogs are reset, going to menu group 8 and back to group 3 must show the
        // chat with no new dialog, so the question is asked only once.
        ShadowDialog.reset();
        App.tapMenu(activity, 8, -1);
        App.tapMenu(activity, 3, -1);
        assertTrue(activity.findViewById(R.id.chatListView).isShown());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
