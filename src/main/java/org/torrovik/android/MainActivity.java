/*
 * Takes the user from sign-in to the main frame and keeps the shared balance current. onCreate
 * copies the stored token from MyApplication into the static token field. With no token it shows
 * LoginFragment, whose VK button leads to vkLogin; with a token it goes straight to
 * showRootWorkFragment. vkLogin and updateBalance post JSON bodies through the application's
 * request queue and write the replies into UserData. The BillingProcessor is built in onCreate,
 * gets activity results through onActivityResult, fills skuDetailsList once initialized and is
 * released in onDestroy. Every purchase triggers a fresh balance request.
 */
package org.torrovik.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrevan.android.Fragments.GetBonusFragment;
import org.ixrevan.android.Fragments.LoginFragment;
import org.ixrevan.android.R;
import org.ixrevan.android.commons.Utils;
import org.json.JSONException;
import org.json.JSONObject;
import org.prisarel.offerwall.Offerwall;
import org.torrovik.android.Fragments.RootWorkFragment;
import vk.signin.VkSignIn;

/**
 * The launcher. It shows the sign-in screen until the user is signed in, then the main frame
 * (RootWorkFragment) with the chat.
 */
public class MainActivity extends FragmentActivity implements BillingProcessor.IBillingHandler {

    public static final String TAG = "MainActivity";
    /** The coin packs sold on Google Play. */
    private static final String[] SKUS = {"coins_100", "coins_500", "coins_1000"};

    /**
     * Static so that code without the activity can read it. Null means not signed in, and both
     * onCreate and showGetBonusFragment test for that. It is loaded from preferences in onCreate
     * and replaced after a successful login reply.
     */
    public static String token;

    private MyApplication myApplication;
    private BillingProcessor bp;
    /**
     * Empty until onBillingInitialized fills it. getSkuDetailsList hands out this same object, so
     * holders of it see the later refill.
     */
    private List<SkuDetails> skuDetailsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myApplication = (MyApplication) getApplication();
        // Makes this activity reachable from application-level code, such as the offer walls'
        // callbacks.
        myApplication.mainActivity = this;
        token = myApplication.getToken();
        // No licence key is held here, so the library checks no signature: Google Play's answer alone decides a purchase.
        bp = new BillingProcessor(this, null, this);
        if (token == null) {
            // replace, not add, so the root layout always holds exactly one screen.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_root, new LoginFragment(), LoginFragment.TAG).commit();
        } else {
            showRootWorkFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only while it still points here, so a newer instance that has
        // already registered is not unset.
        if (myApplication.mainActivity == this) {
            myApplication.mainActivity = null;
        }
        // Closes the billing connection the constructor opened in onCreate.
        bp.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library takes results of its own purchase flow and returns true for them;
        // every other result goes to super and so to the fragments.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showRootWorkFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_root, new RootWorkFragment(), "RootWorkFragment").commit();
        // The request is asynchronous, so the reply updates whichever balance view is on screen
        // when it arrives.
        updateBalance();
    }

    /** Signs in with VK, then with the service, which answers with the app's token. */
    public void vkLogin() {
        VkSignIn.login(this, new VkSignIn.Callback() {
            @Override
            public void onSignedIn(String userId, String accessToken) {
                Map<String, String> params = new HashMap<>();
                params.put("vk_id", userId);
                params.put("vk_token", accessToken);
                // Sends {vk_id, vk_token} as the body. On success the reply is read as
                // {is_error:false, data:{token, vk_url, balance}}.
                myApplication.getRequestQueue().add(new JsonObjectRequest("https://service.example/api/mobile/v2/account/login",
                        new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A service error shows its message and leaves the user on the sign-in
                            // screen. A missing key throws JSONException, which is only logged, so
                            // the user stays there as well.
                            if (response.getBoolean("is_error")) {
                                Utils.showPopupMessage(response.getString("message"), MainActivity.this);
                                return;
                            }
                            JSONObject data = response.getJSONObject("data");
                            // The static field is set before showRootWorkFragment so that its
                            // updateBalance call sends the new token. The same token is then
                            // stored so the next start skips sign-in.
                            token = data.getString("token");
                            myApplication.setToken(token);
                            myApplication.getUserData().setVkUrl(data.getString("vk_url"));
                            myApplication.getUserData().setBalance(data.getString("balance"));
                            showRootWorkFragment();
                        } catch (JSONException e) {
                            Log.e(TAG, "login", e);
                        }
                    }
                }, new MainActivityErrorListener(MainActivity.this)));
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public UserData getUserData() {
        return myApplication.getUserData();
    }

    public MyApplication getMyApplication() {
        return myApplication;
    }

    /** Asks the service for the balance, keeps it in UserData and shows it on the screen. */
    public void updateBalance() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        myApplication.getRequestQueue().add(new JsonObjectRequest("https://service.example/api/mobile/v2/account/balance",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When is_error is true the reply is dropped silently, and the shown balance
                    // stays as it was.
                    if (!response.getBoolean("is_error")) {
                        JSONObject data = response.getJSONObject("data");
                        getUserData().setBalance(data.getString("balance"));
                        getUserData().setVkUrl(data.getString("vk_url"));
                        // T's screens (About, the gain tabs) show the balance under action_bar, and About's R.id.balance is its site link.
                        TextView balance = (TextView) findViewById(R.id.action_bar);
                        if (balance == null) {
                            balance = (TextView) findViewById(R.id.balance);
                        }
                        // Neither view may be on screen, for example during sign-in. In that case
                        // only UserData changes.
                        if (balance != null) {
                            balance.setText(getUserData().getBalance());
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "balance", e);
                }
            }
        }, new MainActivityErrorListener(this)));
    }

    /** For callers off the main thread, such as the offer walls' callbacks. */
    public void startUpdateBalanceTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBalance();
            }
        });
    }

    /** Opens this app's page in the store, or on the store's site without the store app. */
    public void updateApplication() {
        try {
            // A market: URI is handled only by a store app. Without one, startActivity throws
            // ActivityNotFoundException, and the store's web page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /** Shows the daily bonus in the main frame; before sign-in there is none to show it in. */
    public void showGetBonusFragment() {
        if (token == null) {
            return;
        }
        // commitAllowingStateLoss lets this run even after the activity's state has been saved.
        // The change is then lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_frame, new GetBonusFragment(), GetBonusFragment.TAG).commitAllowingStateLoss();
    }

    public void showAdappsOfferwall() {
        Offerwall.show(this);
    }

    public BillingProcessor getBp() {
        return bp;
    }

    public List<SkuDetails> getSkuDetailsList() {
        return skuDetailsList;
    }

    @Override
    public void onBillingInitialized() {
        // Queries Play for the three coin packs in SKUS. On a null answer the previous list is
        // kept rather than emptied.
        List<SkuDetails> details = bp.getPurchaseListingDetails(new ArrayList<>(Arrays.asList(SKUS)));
        if (details != null) {
            skuDetailsList.clear();
            skuDetailsList.addAll(details);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The service credits the coins for the order; the pack can be bought again.
        bp.consumePurchase(productId);
        // The new balance is known only to the service, so it is fetched rather than worked out
        // locally.
        updateBalance();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors are only logged, and the user gets no message.
        Log.d(TAG, "onBillingError: " + errorCode);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }
}
