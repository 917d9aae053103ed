/*
 * Checks support tickets. openSupport signs in and opens the ticket list from menu group 10. The
 * tests create a ticket, open its thread and reply, comparing the screen with the server's list
 * read by serverTickets. The list and the thread use the same list view id, so the view is looked
 * up again after each navigation instead of being kept. Refusals appear as dialogs read through
 * popup, and the form or thread is expected to stay open with its input kept.
 */
package org.ixrevan.android;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.ixrevan.android.Fragments.support.SupportCreateTicketFragment;
import org.ixrevan.android.Fragments.support.SupportListFragment;
import org.ixrevan.android.Fragments.support.SupportShowTicketFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Support: the list, a new ticket, a ticket's thread and replies. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private static MainActivity openSupport() throws Exception {
        MainActivity activity = App.signIn();
        App.tapMenu(activity, 10, -1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SupportListFragment.TAG));
        return activity;
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row view from the adapter rather than reading a laid-out child.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String popup() {
        // Reads the message of the latest dialog. Tests reset ShadowDialog first when an earlier
        // dialog must not count.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static JSONArray serverTickets() throws Exception {
        return App.api("misc/support_list", new JSONObject().put("token", MyApplication.getInstance().getToken()))
                .getJSONObject("data").getJSONArray("questions");
    }

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ListView openFirstTicket(MainActivity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.supportListView);
        list.performItemClick(null, 0, 0);
        StartApp.idle(500);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SupportShowTicketFragment.TAG));
        // Looked up again because the thread screen has its own list under the same id.
        return (ListView) activity.findViewById(R.id.supportListView);
    }

    @Test
    public void ticketIsCreatedAnsweredTwiceAndShownWithItsThreeMessages() throws Exception {
        MainActivity activity = openSupport();
        App.click(activity, R.id.create);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SupportCreateTicketFragment.TAG));
        type(activity, R.id.theme, "Счёт");
        type(activity, R.id.message, "Не <b>пришли</b> монеты");
        ((Spinner) activity.findViewById(R.id.type)).setSelection(3);
        // The spinner's item 3 is sent as category "4", one more than its position.
        App.click(activity, R.id.create);
        StartApp.idle(500);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SupportListFragment.TAG));
        assertEquals("4", serverTickets().getJSONObject(0).getString("category"));

        ListView list = (ListView) activity.findViewById(R.id.supportListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());
        assertEquals("Счёт", row(list, 0, R.id.line));
        // The list shows the message as typed, tags included, while the thread renders them.
        assertEquals("Не <b>пришли</b> монеты", row(list, 0, R.id.errorMessage));
        assertEquals("Открыт", row(list, 0, R.id.loading));

        ListView thread = openFirstTicket(activity);
        assertEquals("Счёт", App.text(activity, R.id.title));
        TextView first = (TextView) thread.getAdapter().getView(0, null, thread).findViewById(R.id.rateWrap);
        // In the thread the tags become styling: the text is 16 characters long and carries one
        // StyleSpan, over the bold word.
        assertEquals("Не пришли монеты", first.getText().toString());
        assertEquals(1, ((Spanned) first.getText()).getSpans(0, 16, StyleSpan.class).length);

        // The reply is trimmed before sending, so the six digits are kept without spaces. The
        // field is cleared after each send.
        type(activity, R.id.message, "  123456  ");
        App.click(activity, R.id.send);
        StartApp.idle(500);
        type(activity, R.id.message, "Жду ответа");
        App.click(activity, R.id.send);
        StartApp.idle(500);
        thread = (ListView) activity.findViewById(R.id.supportListView);
        assertEquals(3, thread.getCount());
        assertEquals("123456", row(thread, 1, R.id.rateWrap));
        assertEquals("Жду ответа", row(thread, 2, R.id.rateWrap));
        assertEquals("", App.text(activity, R.id.message));

        App.click(activity, R.id.menu);
        StartApp.idle(500);
        list = (ListView) activity.findViewById(R.id.supportListView);
        // Back at the list, the ticket's last message is the latest reply.
        assertEquals("Жду ответа", row(list, 0, R.id.errorMessage));
    }

    @Test
    public void shortOrLongFieldsAndServerRefusalsKeepTheForm() throws Exception {
        MainActivity activity = openSupport();
        App.click(activity, R.id.create);
        // Every form here is refused: a 3-letter theme, a 5-digit message, a 500-character theme
        // and a 2000-character message. None of them reaches the server.
        String[][] forms = {{"abc", "123456"}, {"abcd", "12345"}, {"x".repeat(500), "123456"}, {"abcd", "x".repeat(2000)}};
        for (String[] form : forms) {
            // Resets the dialogs so popup reads this form's dialog, not the previous one.
            ShadowDialog.reset();
            type(activity, R.id.theme, form[0]);
            type(activity, R.id.message, form[1]);
            App.click(activity, R.id.create);
            StartApp.idle(300);
            assertEquals("Ошибка. Все поля заполнены?", popup());
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SupportCreateTicketFragment.TAG));
        assertEquals(0, serverTickets().length());

        String token = MyApplication.getInstance().getToken();
        // An expired token makes the server refuse the new ticket. The form stays with its create
        // button, and the real token is restored afterwards.
        MyApplication.getInstance().setToken("expired");
        type(activity, R.id.theme, "Тема");
        type(activity, R.id.message, "Вопрос");
        App.click(activity, R.id.create);
        StartApp.idle(300);
        assertEquals("Неверный токен. Войдите заново", popup());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SupportCreateTicketFragment.TAG));
        assertTrue(activity.findViewById(R.id.create).isShown());
        MyApplication.getInstance().setToken(token);

        // Creates a ticket through the API so the reply checks below have one to open.
        App.api("misc/support_create", new JSONObject().put("token", MyApplication.getInstance().getToken())
                .put("theme", "Тема").put("message", "Вопрос").put("category", "1"));
        App.click(activity, R.id.menu);
        StartApp.idle(500);
        openFirstTicket(activity);
        // Trimmed to five digits, this reply is too short and is refused, so the server's last
        // message stays the question.
        type(activity, R.id.message, "  12345   ");
        App.click(activity, R.id.send);
        StartApp.idle(300);
        assertTrue(popup().startsWith("Ошибка. Сообщение"));
        assertEquals("Вопрос", serverTickets().getJSONObject(0).getString("last_message"));

        // With the token expired, the refused reply keeps its text in the field for another try.
        MyApplication.getInstance().setToken("expired");
        type(activity, R.id.message, "Жду ответа");
        App.click(activity, R.id.send);
        StartApp.idle(300);
        assertEquals("Неверный токен. Войдите заново", popup());
        assertEquals("Жду ответа", App.text(activity, R.id.message));
    }
}
