/*
 * Stand-in for Google Play's billing service (a host, not rebuilt here). It answers: billing is
 * supported, nothing is owned, every asked id has details with a price, and a buy request is
 * refused (unpaid). Only a test's own call to setOwned may make it report a purchase.
 * The README's start command and the tests register it for the billing intent under Robolectric.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandInService extends Service {
    private static String ownedSku;

    /** For tests only: report one purchase of sku as owned (null: nothing owned). */
    public static void setOwned(String sku) {
        ownedSku = sku;
    }

    static final IInAppBillingService.Stub BINDER = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 ? 0 : 3;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "£2.99")
                            .put("title", sku).put("description", sku).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 3);
            return result;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            if (ownedSku != null) {
                try {
                    items.add(ownedSku);
                    data.add(new JSONObject().put("productId", ownedSku).put("purchaseToken", "token-" + ownedSku).toString());
                    signatures.add("");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            if (ownedSku != null && purchaseToken.equals("token-" + ownedSku)) {
                ownedSku = null;
                return 0;
            }
            return 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
