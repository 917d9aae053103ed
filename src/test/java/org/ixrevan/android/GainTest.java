/*
 * Robolectric tests for ordering promotion. On the gain screen the by-link form is filled either
 * by hand or through the fast tab's buttons and the group picker, and the order is sent. App.api
 * then checks what the server stored and what it offers to another user. The helpers find the gain
 * fragment by tag and its tab pages by class in its child fragment manager, so a page can only be
 * read after openGain has added them. The balance is 50 after sign-in, and an order costs count
 * times price.
 */
package org.ixrevan.android;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.ixrevan.android.Fragments.gain.VkGainByLinkFragment;
import org.ixrevan.android.Fragments.gain.VkGainFastFragment;
import org.ixrevan.android.Fragments.gain.VkGainFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.torrovik.android.VkGainSelectGroupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering promotion: the gain screen's by-link and fast tabs, and the group pick. */
@RunWith(RobolectricTestRunner.class)
public class GainTest {

    private static VkGainFragment openGain(MainActivity a) throws Exception {
        // Menu group 1, child 0 adds the gain fragment under the tag that is read next.
        App.tapMenu(a, 1, 0);
        return (VkGainFragment) a.getSupportFragmentManager().findFragmentByTag("VkGainFragment");
    }

    /**
     * Returns the view of the first child fragment of the given class, or null if none is
     * attached.
     */
    private static View page(VkGainFragment gain, Class<?> cls) {
        for (Fragment f : gain.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static EditText field(View root, int id) {
        return (EditText) root.findViewById(id);
    }

    @Test
    public void orderByLinkIsChargedListedAndOfferedToOthers() throws Exception {
        MainActivity a = App.signIn();
        VkGainFragment gain = openGain(a);
        ((SmartTabLayout) a.findViewById(R.id.avatar)).getTabAt(1).performClick();
        View form = page(gain, VkGainByLinkFragment.class);
        // The link is built from the vk.user system property, so the test needs that property set.
        String link = "https://vk.com/wall" + System.getProperty("vk.user") + "_7";
        EditText linkField = field(form, R.id.link);
        linkField.requestFocus();
        linkField.setText(link);
        // Focus moves off the link field before the preview is awaited.
        field(form, R.id.count).requestFocus();
        // substring(15) drops the 15-character scheme-and-host prefix and leaves the wall part,
        // such as wall<user>_7, which must follow the preview's label.
        App.until("preview", () -> text(form, R.id.task_text).equals("Запись " + link.substring(15)));
        assertTrue(form.findViewById(R.id.task_info).isShown() && text(form, R.id.task_likes).matches("\\d+"));
        // The preview counts as done only once a picture has loaded into the icon.
        App.until("picture", () -> ((ImageView) form.findViewById(R.id.icon)).getDrawable() != null);

        field(form, R.id.count).setText("3");
        // The cost is 3 × 2 = 6 points, so the header must read 44 after the order.
        field(form, R.id.price).setText("2");
        // The order goes with the user's token over https alone
        App.cut(() -> {
            form.findViewById(R.id.send).performClick();
            App.until("success", () -> text(form, R.id.successMessage).equals("Задание успешно добавлено!"));
        }, "http");
        assertEquals("44", App.text(a, R.id.action_bar));
        // On success the three fields are emptied and the preview panel is hidden.
        assertEquals("", text(form, R.id.link) + text(form, R.id.count) + text(form, R.id.price));
        assertEquals(View.GONE, form.findViewById(R.id.task_info).getVisibility());

        JSONArray my = App.api("tasks/my", new JSONObject().put("token", MyApplication.getInstance().getToken())).getJSONArray("data");
        assertEquals(1, my.length());
        assertEquals(link, my.getJSONObject(0).getString("object"));
        // The server keeps the link as given and reports progress as zero of three. The other
        // user's like list must contain the new id, written as a string.
        assertEquals("0 из 3", my.getJSONObject(0).getString("completed"));
        JSONArray offered = App.api("tasks/list", new JSONObject().put("token", App.otherUserToken()).put("type", "like")).getJSONArray("data");
        assertTrue(offered.toString().contains("\"id\":\"" + my.getJSONObject(0).getString("id") + "\""));
    }

    @Test
    public void formHoldsItsLimitsPreviewsTheChosenTypeAndShowsRefusals() throws Exception {
        MainActivity a = App.signIn();
        View form = page(openGain(a), VkGainByLinkFragment.class);
        EditText count = field(form, R.id.count), price = field(form, R.id.price);
        // Appending a fourth 9 to 999 is refused, so the count stays 999.
        count.setText("999");
        count.append("9");
        // After 0, 5, 1 and 2 are typed, the price must read 51: the leading zero does not stay
        // and the last digit is refused.
        price.setText("0");
        price.append("5");
        price.append("1");
        price.append("2");
        assertEquals("999", count.getText().toString());
        assertEquals("51", price.getText().toString());

        field(form, R.id.link).setText("https://vk.com/club1");
        ((Spinner) form.findViewById(R.id.type)).setSelection(3);
        App.until("preview of the chosen type", () -> text(form, R.id.task_text).equals("Сообщество club1"));

        // 999 × 51 = 50949 points is far above the 50 available, so the order is refused and the
        // header keeps 50.
        form.findViewById(R.id.send).performClick();
        App.until("refusal", () -> text(form, R.id.errorMessage).equals("Недостаточно баллов на балансе"));
        assertEquals("50", App.text(a, R.id.action_bar));
        count.setText("1");
        // With count 1 the cost fits, so the refusal that follows comes from the link's host not
        // being vk.com.
        field(form, R.id.link).setText("https://example.com/club1");
        form.findViewById(R.id.send).performClick();
        App.until("bad link", () -> text(form, R.id.errorMessage).equals("Укажите ссылку на страницу vk.com"));
    }

    @Test
    public void fastButtonsFillTheByLinkTabAndTheGroupPickedComesBack() throws Exception {
        MainActivity a = App.signIn();
        String vk = System.getProperty("vk.user");
        VkGainFragment gain = openGain(a);
        View fast = page(gain, VkGainFastFragment.class), form = page(gain, VkGainByLinkFragment.class);
        Spinner type = (Spinner) form.findViewById(R.id.type);

        // The friends button puts the user's own page into the form, selects type 2, and moves the
        // pager found under R.id.friends to page 1, the by-link tab.
        fast.findViewById(R.id.friends).performClick();
        App.until("my page", () -> text(form, R.id.task_text).equals("Страница id" + vk));
        assertEquals("http://vk.com/id" + vk, text(form, R.id.link));
        assertEquals(2, type.getSelectedItemPosition());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.friends)).getCurrentItem());

        // The avatar button's photo link is awaited inside App.cut with only http listed. The
        // button also selects type 0.
        App.cut(() -> {
            fast.findViewById(R.id.avatar).performClick();
            App.until("my avatar", () -> text(form, R.id.link).equals("http://vk.com/photo" + vk + "_1"));
        }, "http");
        assertEquals(0, type.getSelectedItemPosition());

        Activity picker = pickGroup(a, fast);
        ListView groups = (ListView) picker.findViewById(R.id.action_context_bar);
        App.until("groups", () -> groups.getAdapter() != null && groups.isShown());
        // The second group row joins the community name with the owner's label. Picking it sets a
        // club link built from the user id followed by 2, and selects type 3.
        assertEquals("Сообщество №2 (Пользователь " + vk + ")", groups.getAdapter().getItem(1));
        groups.performItemClick(null, 1, 1);
        handBack(a, picker);
        App.until("the group", () -> text(form, R.id.link).equals("http://vk.com/club" + vk + "2"));
        assertEquals(3, type.getSelectedItemPosition());

        // A second pick closed through R.id.action_bar_container without a choice must leave the
        // earlier link unchanged.
        picker = pickGroup(a, fast);
        App.click(picker, R.id.action_bar_container);
        handBack(a, picker);
        assertEquals("http://vk.com/club" + vk + "2", text(form, R.id.link));
    }

    /**
     * Clicks the group button and builds the picker from the intent MainActivity started for a
     * result, since Robolectric does not launch it.
     */
    private static Activity pickGroup(MainActivity a, View fast) throws Exception {
        fast.findViewById(R.id.group).performClick();
        return Robolectric.buildActivity(VkGainSelectGroupActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Requires the picker to have finished, then forwards its result code and result intent to
     * MainActivity as the answer to the picker's intent.
     */
    private static void handBack(MainActivity a, Activity picker) throws Exception {
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StartApp.idle(300);
    }
}
