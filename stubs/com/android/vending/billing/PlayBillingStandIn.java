package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service (not served), bound by anjlab's BillingProcessor.
 * It lists the coin packs set up for this app and answers every purchase unpaid
 * (RESPONSE_CODE 1, the user did not pay); nothing is ever owned.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    static final int OK = 0, UNPAID = 1, UNAVAILABLE = 3;

    /** The products as set up in the store: id, title, price in roubles, description. */
    private final Map<String, String[]> products = new LinkedHashMap<>();

    public PlayBillingStandIn() {
        products.put("coins_100", new String[]{"100 монет", "59", "Пакет из 100 монет"});
        products.put("coins_500", new String[]{"500 монет", "249", "Пакет из 500 монет"});
        products.put("coins_1000", new String[]{"1000 монет", "449", "Пакет из 1000 монет"});
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only in-app products count as supported here, whereas the Play billing service also
        // answers 0 for subscriptions where the device supports them.
        return "inapp".equals(type) ? OK : UNAVAILABLE;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = products.get(id);
            if (product == null || !"inapp".equals(type)) continue;
            try {
                details.add(new JSONObject().put("productId", id).put("type", type).put("title", product[0])
                        .put("price", product[1] + " руб.").put("price_currency_code", "RUB")
                        .put("price_amount_micros", Long.parseLong(product[1]) * 1000000L)
                        .put("description", product[2]).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // No BUY_INTENT is ever returned: a known product gets code 1, which the Play service
        // sends when the user cancels, where it would otherwise answer 0 with a PendingIntent.
        return response(products.containsKey(sku) ? UNPAID : UNAVAILABLE);
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Always empty, unlike the Play service, which lists what the account owns.
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return UNAVAILABLE;
    }

    public int stub(int apiVersion, String packageName, String type) {
        return UNAVAILABLE;
    }

    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(UNAVAILABLE);
    }

    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }
}
