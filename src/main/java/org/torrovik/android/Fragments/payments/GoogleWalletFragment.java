/*
 * Lists purchasable items from the activity's SkuDetails list and starts an in-app purchase for a
 * tapped row. A tap first posts the session token to get an order id. On a reply free of errors,
 * handleGetOrderResponse reads "data" as the order id and passes it, with the item's product id,
 * to the purchase call on activity.getBp(). Tapping the header container replaces the activity's
 * root frame with SelectPaymentSystemFragment. Errors only show toasts, and no progress view is
 * shown while the order request runs.
 */
package org.torrovik.android.Fragments.payments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.SkuDetails;

import java.util.HashMap;
import java.util.Map;

import org.ixrevan.android.Fragments.SelectPaymentSystemFragment;
import org.torrovik.android.MainActivity;
import org.torrovik.android.MyApplication;
import org.torrovik.android.adapters.BuyListViewAdapter;
import org.torrovik.android.commons.JsonParser;
import org.ixrevan.android.R;
import org.json.JSONObject;

public class GoogleWalletFragment extends Fragment {
    public static final String TAG = "GoogleWalletFragment";

    private MainActivity activity;
    private RelativeLayout progressWrapper;
    /**
     * The activity's fragment manager rather than the child one, so the replace below swaps
     * content in the activity's root_frame.
     */
    private FragmentManager currentFragmentManager;

    private MyApplication application = MyApplication.getInstance();
    private ListView list;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.custom_tab, container, false);
        activity = (MainActivity) getActivity();
        currentFragmentManager = getActivity().getSupportFragmentManager();
        view.findViewById(R.id.action_bar_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPaymentSystemFragment fragment = new SelectPaymentSystemFragment();
                FragmentTransaction ft = currentFragmentManager.beginTransaction();
                // Replaces whatever sits in the R.id.root_frame container of the activity's
                // fragment manager.
                ft.replace(R.id.root_frame, fragment, "SelectPaymentSystemFragment");
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, at the cost of the change being dropped if that state is later
                // restored.
                ft.commitAllowingStateLoss();
            }
        });

        list = (ListView) view.findViewById(R.id.action_context_bar);
        progressWrapper = (RelativeLayout) view.findViewById(R.id.edit_query);

        // The list comes from the activity as it stands, so nothing is loaded here; the list is
        // shown and the progress hidden at once.
        BuyListViewAdapter buyAdapter = new BuyListViewAdapter(activity, R.layout.list_item_buy, activity.getSkuDetailsList());
        list.setAdapter(buyAdapter);
        list.setVisibility(View.VISIBLE);
        progressWrapper.setVisibility(View.GONE);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(parent, position);
            }
        });

        return view;

    }

    private void onItemClicked(AdapterView<?> parent, int position) {
        // Each row holds a SkuDetails from the activity's list, so this cast matches the adapter's
        // data.
        final SkuDetails item = (SkuDetails) parent.getItemAtPosition(position);

        final Map<String, String> params = new HashMap<>();
        // Only the token is sent, so the order id request does not name the item; the item is kept
        // in the closure and used once the id arrives.
        params.put("token", application.getToken());

        JsonObjectRequest req = new JsonObjectRequest("https://gameportal.example/api/mobile/v2/payments/order_id",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response: " + response.toString());

                try {
                    boolean isError = response.getBoolean("is_error");

                    if (!isError) {
                        handleGetOrderResponse(response, item);
                    } else {
                        // The error text is taken from the serialized reply by JsonParser under
                        // the key "message".
                        Toast.makeText(activity, JsonParser.parseJsonItem(response.toString(), "message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A malformed reply or a failed purchase start ends here, with no purchase.
                    e.printStackTrace();
                    Toast.makeText(activity, "Ошибка при обработке ответа от сервера!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Сетевая проблема. Попробуйте позже.", Toast.LENGTH_LONG).show();
            }
        });

        application.getRequestQueue().add(req);
    }

    private void handleGetOrderResponse(JSONObject response, SkuDetails item) {
        try {
            String orderId;
            // The whole "data" value is the order id; a reply of {"is_error":false,"data":"X"}
            // leads to purchase(activity, item.productId, "X").
            orderId = response.getString("data");
            activity.getBp().purchase(activity, item.productId, orderId);
        } catch (Exception e) {
            // Any failure here, including from the purchase call, reaches the listener's catch as
            // an unchecked exception.
            throw new RuntimeException(e);
        }
    }

}
