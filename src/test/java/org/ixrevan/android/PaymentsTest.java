/*
 * Checks the coin-buying screens. openPayments signs in and opens the payment-system chooser. pay
 * taps one web payment choice and returns the script URL its page was given. The Google Play test
 * drives the pack list against the billing service bound in StartApp.startHost. After each web
 * choice the menu button returns to the chooser, so one test can walk every choice in turn. With
 * http cut, the expectations inside App.cut still hold for the web choices; with both schemes cut,
 * the Play purchase ends in a network toast.
 */
package org.ixrevan.android;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.ixrevan.android.Fragments.SelectPaymentSystemFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying coins: Yandex Kassa (card, Yandex Money, WebMoney), Interkassa and Google Play. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private static MainActivity openPayments() throws Exception {
        MainActivity activity = App.signIn();
        // Menu group 6 is the payment chooser.
        App.tapMenu(activity, 6, -1);
        assertShown(activity, SelectPaymentSystemFragment.TAG);
        return activity;
    }

    private static void assertShown(MainActivity activity, String tag) {
        assertNotNull(tag, activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** Taps a choice, finishes its page's load as the WebView does, goes back; returns the URL then loaded. */
    private static String pay(MainActivity activity, int choice, String tag, String title, String page) throws Exception {
        App.click(activity, choice);
        assertShown(activity, tag);
        assertEquals(title, App.text(activity, R.id.title));
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // Waits until the page URL is loaded, then reports the page finished by hand. The app
        // answers onPageFinished by loading a javascript: URL, and that becomes the last loaded
        // URL returned.
        App.until(page, () -> page.equals(shadowOf(web).getLastLoadedUrl()));
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(web.isShown());
        String loaded = shadowOf(web).getLastLoadedUrl();
        App.click(activity, R.id.menu);
        assertShown(activity, SelectPaymentSystemFragment.TAG);
        return loaded;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void yandexChoicesAndInterkassaLoadTheirPageAndHandItTheOrder() throws Exception {
        MainActivity activity = openPayments();
        String kassa = "http://service.example/mobile/yandexkassa";
        // The order, asked with the user's token, goes over https alone
        App.cut(() -> {
            // The three card and wallet choices share one page and differ only in the payment-type
            // code passed to it. The last choice passes an email instead.
            assertEquals("javascript:var pt = \"AC\";", pay(activity, R.id.yandex_kassa, "YandexKassaFragment", "VISA/MASTERCARD", kassa));
            assertEquals("javascript:var pt = \"PC\";", pay(activity, R.id.yandex_money, "YandexKassaFragment", "Yandex Money", kassa));
            assertEquals("javascript:var pt = \"WM\";", pay(activity, R.id.yandex_webmoney, "YandexKassaFragment", "WEBMONEY", kassa));
            assertEquals("javascript:var email = \"\";",
                    pay(activity, R.id.interkassa, "BuyFragment", "Interkassa", "http://service.example/mobile/interkassa"));
        }, "http");
    }

    @Test
    public void playListsThePacksAndAPackTapBuysItUnpaidWithAnOrderOrToastsANetworkFailure() throws Exception {
        MainActivity activity = openPayments();
        App.click(activity, R.id.gw);
        assertShown(activity, "GoogleWalletFragment");
        ListView packs = (ListView) activity.findViewById(R.id.action_context_bar);
        assertTrue(packs.isShown());
        assertEquals(3, packs.getCount());
        // Row 1, built through the adapter, is the 500-coin pack. The three texts read below are
        // its amount, price and description.
        View row = packs.getAdapter().getView(1, null, packs);
        assertEquals("500 монет", text(row, R.id.reload));
        assertEquals("249 руб.", text(row, R.id.search_voice_btn));
        assertEquals("Пакет из 500 монет", text(row, R.id.refresh));

        // anjlab keeps the payload of the purchase it starts: inapp:<pack>:<uuid>:<order id>
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preference key under which the purchase payload is kept: absent after a failed
        // start, present once a purchase is started.
        String payload = activity.getPackageName() + "_preferences.purchase.last.v2_6";
        // With both schemes cut, the tap ends in the network toast and no purchase payload is
        // stored.
        App.cut(() -> {
            packs.performItemClick(null, 1, 1);
            App.until("the network toast", () -> "Сетевая проблема. Попробуйте позже.".equals(ShadowToast.getTextOfLatestToast()));
        }, "http", "https");
        assertFalse(prefs.contains(payload));

        packs.performItemClick(null, 1, 1);
        App.until("the purchase", () -> prefs.getString(payload, "").startsWith("inapp:coins_500:"));
        String token = MyApplication.getInstance().getToken();
        // The order id is the payload's last colon-separated field, and the server's next order id
        // is one higher. For example, a payload ending in :7 means order_id now answers 8, so the
        // purchase used a fresh server id.
        int order = Integer.parseInt(prefs.getString(payload, "").replaceAll(".*:", ""));
        assertEquals("" + (order + 1), App.api("payments/order_id", new JSONObject().put("token", token)).getString("data"));
        StartApp.idle(300);
        // The purchase is started but not paid, so the balance stays at the signed-in 50 both on
        // the server and in the activity.
        assertEquals("50", App.api("account/balance", new JSONObject().put("token", token)).getJSONObject("data").getString("balance"));
        assertEquals("50", activity.getUserData().getBalance());

        App.click(activity, R.id.action_bar_container);
        assertShown(activity, SelectPaymentSystemFragment.TAG);
    }
}
