/*
 * Shows a payment page in a WebView after first fetching the user's order data for it.
 * onCreateView posts the stored token as a JSON body through the shared request queue. On a
 * successful reply it sets a WebViewClient and loads the page, and each time the page finishes
 * loading, the order id, user id and email from the reply's data object are defined there as
 * global script variables. A reply flagged is_error shows its message in a toast instead, and the
 * menu button leaves for the payment system choice screen.
 */
package org.ixrevan.android.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.ixrevan.android.Fragments.payments.YandexKassaFragment;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.ixrevan.android.commons.JsonParser;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Оплата через Interkassa: страница платежа в WebView, данные заказа передаются её скрипту.
 */
public class BuyFragment extends Fragment {

    public static final String TAG = "BuyFragment";

    private MyApplication application = MyApplication.getInstance();
    private WebView webview;
    private View progressWrapper;

    /**
     * The view is returned before the request completes; the reply handler below fills the WebView
     * later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_buy2, container, false);
        ((TextView) view.findViewById(R.id.title)).setText("Interkassa");

        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The choice screen goes into root_frame under the literal tag
                // SelectPaymentSystemFragment, replacing this screen.
                ft.replace(R.id.root_frame, new SelectPaymentSystemFragment(), "SelectPaymentSystemFragment");
                ft.commitAllowingStateLoss();
            }
        });

        progressWrapper = view.findViewById(R.id.progressWrapper);
        webview = (WebView) view.findViewById(R.id.webview);
        // Script must be on because the order data reaches the page by running javascript: URLs
        // after it loads.
        webview.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch the page from the network instead of from a cached
        // copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The one-entry map becomes the request body {"token": <token>}.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", application.getToken());

        JsonObjectRequest objRequest = new JsonObjectRequest("https://service.example/api/mobile/v2/payments/full_order", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // getBoolean throws when is_error is absent or is neither a boolean
                            // nor the text true or false; that ends in the catch below, which only
                            // prints the trace, so the user sees nothing.
                            if (!response.getBoolean("is_error")) {
                                // The client is set before loadUrl so that onPageFinished fires
                                // for this very load.
                                webview.setWebViewClient(new WebViewClient(){
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        // onPageFinished runs for every page that finishes in this
                                        // WebView, later navigations included, so the variables
                                        // are defined again on each one.
                                        super.onPageFinished(view, url);
                                        progressWrapper.setVisibility(View.GONE);
                                        webview.setVisibility(View.VISIBLE);
                                        try {
                                            // data is read from the captured final response, so
                                            // every finish injects the same values.
                                            JSONObject object = response.getJSONObject("data");
                                            view.loadUrl("javascript:var orderId = " + YandexKassaFragment.jsValue(object.getString("order_id")) + ";");
                                            view.loadUrl("javascript:var userId = " + YandexKassaFragment.jsValue(object.getString("user_id")) + ";");
                                            // JSONObject.quote returns a double-quoted literal
                                            // with quotes and backslashes escaped, so a value like
                                            // a"b becomes "a\"b" and still forms one script
                                            // string.
                                            view.loadUrl("javascript:var email = " + JSONObject.quote(object.getString("email")) + ";");
                                        } catch (JSONException e) {
                                            // A missing data object or field hides the page again;
                                            // progressWrapper is already gone by then, so the
                                            // screen shows neither. Variables defined before the
                                            // failing field stay set.
                                            webview.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                webview.loadUrl("http://service.example/mobile/interkassa");
                            } else {
                                // An error reply never loads the page; the toast is the only
                                // feedback.
                                Toast.makeText(getActivity(), JsonParser.parseJsonItem(response.toString(), "message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The first attempt waits 5000 ms, and with DEFAULT_BACKOFF_MULT of 1 each retry doubles
        // that, so up to four attempts wait 5, 10, 20 and 40 seconds.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        application.getRequestQueue().add(objRequest);

        return view;
    }
}
