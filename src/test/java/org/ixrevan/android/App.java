/*
 * Test support for Robolectric tests that run against the live service. signIn starts the host,
 * sets vk.user to a fresh id, launches MainActivity and taps the VK button, then uses until to run
 * the looper until the chat is shown. click, openMenu and tapMenu work on views as a user would,
 * idling afterwards so requests and fragment transactions can finish. api, otherUserToken and
 * newRound call the service directly on behalf of other users, and cut runs steps while chosen
 * schemes fail.
 */
package org.ixrevan.android;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.torrovik.android.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;

/** Test helper: drives the app as a user would, and speaks to the API as other users do. */
public class App {
    /**
     * The counter is seeded from the clock so that separate runs start far apart. With
     * currentTimeMillis % 100000 equal to 42345, it starts at 42345000 and the first id is
     * 42345001. The largest possible start, 99999000, fits in an int.
     */
    private static final AtomicInteger users = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 1000);

    /** A VK user that no test has signed in yet. */
    public static String newVkUser() {
        // incrementAndGet is atomic, so tests running in parallel within one run never share a
        // user.
        return String.valueOf(users.incrementAndGet());
    }

    /** Starts the app from the launcher as a new VK user and taps the VK button. */
    public static MainActivity signIn() throws Exception {
        StartApp.startHost();
        System.setProperty("vk.user", newVkUser());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, StartApp.launcherIntent()).setup().get();
        StartApp.idle(200);
        click(activity, R.id.vk_login_btn);
        until("the chat after sign-in", () -> activity.findViewById(R.id.chatListView) != null
                && activity.findViewById(R.id.chatListView).isShown());
        return activity;
    }

    /** Runs the app until the condition holds (requests answered, views updated); fails after 10 s. */
    public static void until(String what, java.util.function.BooleanSupplier condition) throws Exception {
        // The condition is checked first, so one that already holds costs no idling. Otherwise the
        // loop idles 50 ms at a time, allowing 200 waits before the assertion fails.
        for (int waited = 0; !condition.getAsBoolean(); waited += 50) {
            assertTrue("timed out waiting for " + what, waited < 10000);
            StartApp.idle(50);
        }
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps on a network where connections of the given schemes (http, https) fail. */
    public static void cut(Steps steps, String... schemes) throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Unlisted schemes connect directly. Listed schemes go through an HTTP proxy at
                // loopback port 9, so their connections fail.
                return Collections.singletonList(!Arrays.asList(schemes).contains(uri.getScheme()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            steps.run();
        } finally {
            // Restored in finally so that a failing step does not leave later tests with a broken
            // network.
            ProxySelector.setDefault(direct);
        }
    }

    public static void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        // Fails both when the view is missing and when performClick returns false because the view
        // has no click listener.
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null && view.performClick());
        StartApp.idle(300);
    }

    /** The menu button of the screen shown (T's screens name it action_bar_container). */
    public static void openMenu(Activity activity) throws Exception {
        click(activity, activity.findViewById(R.id.menu) != null ? R.id.menu : R.id.action_bar_container);
    }

    /** Opens the menu and taps a group (child -1) or a group's child, as the user does. */
    public static void tapMenu(Activity activity, int group, int child) throws Exception {
        openMenu(activity);
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.left_menu);
        // A child appears in the flat list only after its group is expanded.
        if (child >= 0) {
            menu.expandGroup(group);
            StartApp.idle(100);
        }
        long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // The packed position is converted to a flat position so that performItemClick reaches the
        // list's group or child click handling.
        menu.performItemClick(null, menu.getFlatListPosition(position), 0);
        StartApp.idle(500);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Calls the API as the app does, with a JSON body, and returns the whole reply. */
    public static JSONObject api(String call, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://service.example/api/mobile/v2/" + call).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Writing a body with doOutput set sends the request as a POST.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // getInputStream throws IOException on an HTTP error status, so the test fails here
        // instead of parsing an error page.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** Lets other users join the random game until a new round starts (rounds outlive a test). */
    public static void newRound() throws Exception {
        // Each pass signs in two new users: one to read the list and one to join. The loop ends
        // only when the list reports a count of zero.
        while (api("games/list_random", new JSONObject().put("token", otherUserToken()))
                .getJSONObject("data").getJSONObject("indicators").getInt("count") > 0) {
            api("games/random", new JSONObject().put("token", otherUserToken()));
        }
    }

    /** Signs in another VK user through the API and returns that user's token. */
    public static String otherUserToken() throws Exception {
        // Returns data.token from the reply. A reply without that key throws JSONException and so
        // fails the test.
        return api("account/login", new JSONObject().put("vk_id", newVkUser()).put("vk_token", "t"))
                .getJSONObject("data").getString("token");
    }
}
