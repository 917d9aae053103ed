/*
 * Robolectric tests for the earn screen. A second user orders VK tasks through App.api, and the
 * signed-in user finds them in a tab of the view pager and opens VkLikeActivity for one. The
 * result then flows back to MainActivity and changes the balance and the list. The task activity
 * is built by hand from the intent MainActivity started for a result, and its result code is
 * handed back with receiveResult. The order pause, build, check, receive result, resume stands for
 * leaving the screen and returning to it. The balance is 50 after sign-in, and each task pays 7.
 */
package org.ixrevan.android;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.ixrevan.android.commons.Task;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.torrovik.android.commons.TaskTypes;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earning on other users' VK tasks: the tabs, their lists, one task done. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest {

    private static MyApplication app() {
        return MyApplication.getInstance();
    }

    /** Another user orders a task: its id. */
    private static long order(String type, String object) throws Exception {
        // Each order pays 7 per completion for two completions. The id is taken from the last
        // entry of the other user's list for that type, so the new task is expected to come last.
        App.api("tasks/add", new JSONObject().put("token", App.otherUserToken()).put("type", type)
                .put("reward", 7).put("all_count", 2).put("object", object));
        JSONArray all = App.api("tasks/list", new JSONObject().put("token", App.otherUserToken()).put("type", type)).getJSONArray("data");
        return all.getJSONObject(all.length() - 1).getLong("id");
    }

    /** The earn screen from the menu, one tab's page. */
    private static View page(MainActivity activity, int tab) throws Exception {
        // Menu group 0, child 0 opens the earn screen and the tab click selects the page. The view
        // is then read from the pager adapter, so it exists only once that page has been created.
        App.tapMenu(activity, 0, 0);
        ((SmartTabLayout) activity.findViewById(R.id.viewpagertab)).getTabAt(tab).performClick();
        StartApp.idle(300);
        return ((FragmentPagerItemAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getPage(tab).getView();
    }

    /**
     * Linear search by task id over the list's items. It returns -1 when the task is absent, which
     * the tests use to prove a task left the list.
     */
    private static int position(ListView list, long id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((Task) list.getItemAtPosition(i)).getId() == id) return i;
        }
        return -1;
    }

    private static ListView listed(MainActivity activity, int tab, long id) throws Exception {
        ListView list = (ListView) page(activity, tab).findViewById(R.id.listview);
        // Waits for both visibility and the id, because the list may show before the fresh order
        // has loaded.
        App.until("the task listed", () -> list.isShown() && position(list, id) >= 0);
        return list;
    }

    @Test
    public void anotherUsersTaskIsListedDoneOnceAndNotOfferedAgain() throws Exception {
        MainActivity activity = App.signIn();
        long id = order("like", "http://vk.com/wall1_1");
        // A second like is ordered so the list still has a row after the first one is done.
        order("like", "http://vk.com/wall1_2");
        ListView list = listed(activity, 0, id);
        int count = list.getCount(), at = position(list, id);
        View row = list.getAdapter().getView(at, null, list);
        // The row joins the task's name with its reward of 7 and the points word.
        assertEquals("Запись wall1_1 7 баллов", ((TextView) row.findViewById(R.id.name)).getText() + " "
                + ((TextView) row.findViewById(R.id.reward)).getText());

        list.performItemClick(null, at, 0);
        var started = shadowOf(activity).getNextStartedActivityForResult();
        // Pausing MainActivity stands for it being covered by the task screen, so the later resume
        // runs its return path.
        getInstrumentation().callActivityOnPause(activity);
        Activity like = Robolectric.buildActivity(VkLikeActivity.class, started.intent).setup().get();
        // The task screen shows the same name and the balance before the reward, which is 50.
        assertEquals("Запись wall1_1 50", App.text(like, R.id.name) + " " + App.text(like, R.id.balance));
        App.click(like, R.id.open);
        assertEquals("http://vk.com/wall1_1", shadowOf(like).getNextStartedActivity().getDataString());
        App.click(like, R.id.check);
        App.until("the check", like::isFinishing);

        // The result code set by the finished task screen is passed back to MainActivity, and the
        // resume and short idle let it apply the result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(like).getResultCode(), null);
        getInstrumentation().callActivityOnResume(activity);
        StartApp.idle(300);
        // 57 = 50 + 7, so the reward reached the balance. The list is also one row shorter and the
        // task id is gone.
        assertEquals("57", App.text(activity, R.id.balance));
        assertEquals(count - 1 + " -1", list.getCount() + " " + position(list, id));

        // Pulled, the spinner calls this once drawn (Robolectric draws none)
        Object shown = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.getParent(), "mListener")).onRefresh();
        // The reload replaces the adapter, so the wait compares identity with the instance
        // captured before. The done task must not return from the server.
        App.until("the new list", () -> list.getAdapter() != shown);
        assertEquals(count - 1 + " -1", list.getCount() + " " + position(list, id));
    }

    @Test
    public void refusedCheckKeepsTheTaskAndTheBalance() throws Exception {
        MainActivity activity = App.signIn();
        long id = order("repost", "http://vk.com/wall2_1");
        ListView list = listed(activity, 1, id);
        int count = list.getCount();
        list.performItemClick(null, position(list, id), 0);
        Activity like = Robolectric.buildActivity(VkLikeActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // The task is marked done with the user's own token outside the screen, so the check that
        // follows is refused by the server.
        App.api("tasks/done", new JSONObject().put("token", app().getToken()).put("task_id", id));
        App.click(like, R.id.check);
        App.until("the refusal", () -> "Вы уже выполнили это задание".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the task screen stays open, the balance stays at 50, and the cached
        // repost list in MyApplication keeps its count.
        assertFalse(like.isFinishing());
        assertEquals("50", app().getUserData().getBalance());
        assertEquals(count, app().vkTasks.get(TaskTypes.REPOSTS).size());
    }

    @Test
    public void emptyOrUnloadedTabShowsReloadWhoseTapAsksAgainAndOfferButtonsReachTheWalls() throws Exception {
        MainActivity activity = App.signIn();
        // Inside App.cut with both schemes listed, the first tab must end on the reload panel with
        // the loading indicator hidden.
        App.cut(() -> {
            View first = page(activity, 0);
            App.until("the reload panel", first.findViewById(R.id.reload)::isShown);
            assertFalse(first.findViewById(R.id.loading).isShown());
        }, "http", "https");
        JSONObject mine = new JSONObject().put("token", app().getToken()).put("type", "comment");
        JSONArray open = App.api("tasks/list", mine).getJSONArray("data");
        // Every open comment task offered to this user is marked done, so the comment tab (index
        // 4) loads empty. The same JSONObject is reused, and each put replaces task_id.
        for (int i = 0; i < open.length(); i++) {
            App.api("tasks/done", mine.put("task_id", open.getJSONObject(i).getString("id")));
        }
        App.until("the reload panel", page(activity, 4).findViewById(R.id.reload)::isShown);
        // Reopened: the cached empty list shows the panel alone
        App.tapMenu(activity, 3, -1);
        // The reload panel and the list are captured once, so the later assertions follow the same
        // views through the reload.
        View again = page(activity, 4), reload = again.findViewById(R.id.reload);
        ListView list = (ListView) again.findViewById(R.id.listview);
        assertTrue(reload.isShown() && !list.isShown() && !again.findViewById(R.id.loading).isShown());

        long id = order("comment", "http://vk.com/wall3_1");
        // performClick returning true shows that a listener is attached. The refresh icon must
        // carry a RotateAnimation while the request runs, and the panel hides once the new task is
        // listed.
        assertTrue(reload.performClick());
        assertTrue(again.findViewById(R.id.refresh_img).getAnimation() instanceof RotateAnimation);
        App.until("the task listed", () -> list.isShown() && position(list, id) >= 0);
        assertFalse(reload.isShown());

        var walls = SupersonicFactory.getInstance();
        // The offer-wall counters on the factory instance are read before the two button taps, so
        // each tap is checked to add exactly one.
        int shown = walls.offerwallShown, videos = walls.videoShown;
        assertTrue(again.findViewById(R.id.bOffers).performClick() && again.findViewById(R.id.bOffersVideo).performClick());
        StartApp.idle(100);
        assertEquals(shown + 1 + " " + (videos + 1), walls.offerwallShown + " " + walls.videoShown);
    }
}
