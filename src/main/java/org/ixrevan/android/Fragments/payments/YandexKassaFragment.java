/*
 * Opens a payment page in a WebView for the method chosen through newInstance. onCreateView turns
 * the stored enum name into a short code and a title, blanks and configures the WebView, and posts
 * the auth token to the full_order endpoint. Only when that succeeds does it load the payment
 * page. When the page finishes it injects the order id, user id, email and payment code into the
 * page as global JavaScript variables. The menu button swaps this fragment for the payment system
 * chooser.
 */
package org.ixrevan.android.Fragments.payments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.ixrevan.android.Fragments.SelectPaymentSystemFragment;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.ixrevan.android.R;
import org.ixrevan.android.commons.JsonParser;
import org.json.JSONException;
import org.json.JSONObject;

public class YandexKassaFragment extends Fragment {

    public static final String TAG = "YandexKassaFragment";

    private MainActivity activity;
    private FragmentManager currentFragmentManager;
    private MyApplication application = MyApplication.getInstance();
    /**
     * Holds the enum name from the arguments until onCreateView replaces it with one of the codes
     * "PC", "WM" or "AC".
     */
    String paymentType;
    private WebView webview;
    private RelativeLayout progressWrapper;

    public enum Type{
        CARD,
        YANDEXMONEY,
        WEBMONEY
    }

    /**
     * The fragment must be created here, since onCreateView reads the "type" argument and would
     * fail on a fragment with no arguments.
     */
    public static YandexKassaFragment newInstance(Type type){

        YandexKassaFragment myFragment = new YandexKassaFragment();

        Bundle args = new Bundle();
        args.putString("type", type.name());
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_buy2, container, false);
        super.onCreate(savedInstanceState);
        activity = (MainActivity)getActivity();
        currentFragmentManager = getActivity().getSupportFragmentManager();
        paymentType = getArguments().getString("type");

        TextView title = (TextView)view.findViewById(R.id.title);
        // Names are compared ignoring case, and CARD and any unmatched name fall through to "AC".
        if(paymentType.equalsIgnoreCase(Type.YANDEXMONEY.name())){
            paymentType = "PC";
            title.setText("Yandex Money");
        }else if(paymentType.equalsIgnoreCase(Type.WEBMONEY.name())){
            paymentType = "WM";
            title.setText("WEBMONEY");
        }else{
            paymentType = "AC";
            title.setText("VISA/MASTERCARD");
        }

        // Replaces the content of root_frame with the chooser; commitAllowingStateLoss lets the
        // commit go ahead even after state was saved, at the cost of it possibly being lost on
        // restore.
        view.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPaymentSystemFragment mFragment = new SelectPaymentSystemFragment();
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                ft.replace(R.id.root_frame, mFragment, "SelectPaymentSystemFragment");
                ft.commitAllowingStateLoss();
            }
        });

        progressWrapper = (RelativeLayout)view.findViewById(R.id.progressWrapper);

        webview = (WebView) view.findViewById(R.id.webview);

        // Both branches blank the WebView before use: clearView below API 18, and an empty
        // about:blank page from then on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webview.clearView();
        } else {
            webview.loadUrl("about:blank");
        }

        WebSettings webSettings = webview.getSettings();
        // JavaScript must be on, because the order data reaches the page through javascript: URLs
        // once it has loaded.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setGeolocationEnabled(false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", application.getToken());

        // A response without is_error must carry data.order_id, data.user_id and data.email, which
        // the page callback reads.
        JsonObjectRequest objRequest = new JsonObjectRequest("https://service.example/api/mobile/v2/payments/full_order", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.d(TAG, "response: " + response.toString());
                        try {
                            Boolean isError = response.getBoolean("is_error");
                            if (!isError) {

                                // The client is set right after this call, so its onPageFinished
                                // handles this page's load.
                                webview.loadUrl("http://service.example/mobile/yandexkassa");
                                webview.setWebViewClient(new WebViewClient(){
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);

                                        // The progress view hides and the WebView appears only
                                        // here, after a page has finished.
                                        progressWrapper.setVisibility(View.GONE);
                                        webview.setVisibility(View.VISIBLE);

                                        try{
                                            JSONObject object = response.getJSONObject("data");
                                            String orderId = object.getString("order_id");
                                            String userId = object.getString("user_id");
                                            String email = object.getString("email");

                                            Log.d(TAG, "orderId: " + orderId);
                                            Log.d(TAG, "paymentType: " + paymentType);

                                            // Hand the order data to the payment page script
                                            view.loadUrl("javascript:var orderId = " + jsValue(orderId) + ";");
                                            view.loadUrl("javascript:var userId = " + jsValue(userId) + ";");
                                            view.loadUrl("javascript:var email = " + JSONObject.quote(email) + ";");
                                            view.loadUrl("javascript:var pt = \"" + paymentType + "\";");

                                        }catch (JSONException e){
                                            new Exception(e);
                                            // Any missing field hides the WebView; the progress
                                            // view is already gone, so the area is left empty.
                                            webview.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            } else {
                                Toast.makeText(activity, JsonParser.parseJsonItem(response.toString(), "message"), Toast.LENGTH_LONG).show();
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
        // 5000 ms initial timeout with an explicit three retries and Volley's default backoff
        // multiplier.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        application.getRequestQueue().add(objRequest);

        return view;
    }

    /**
     * Returns the text unchanged when BigDecimal can parse it, so it works as a JavaScript number
     * literal, and otherwise as a quoted JSON string: "1024" gives 1024, "1e3" gives 1e3, which
     * JavaScript reads as 1000, and "ab12" gives "ab12" with quotes.
     */
    public static String jsValue(String value) {
        try {
            new BigDecimal(value);
            return value;
        } catch (NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }
}
