/*
 * Wraps Play's in-app billing service, version 3 of its API. BillingServiceConnection marks the
 * helper as set up once the bound service reports support. Queries and consumption go through
 * billingService, and any non-zero response or remote failure becomes a BillingException carrying
 * a code that getResponseDesc can name. Only one asynchronous operation may run at a time:
 * flagStartAsync claims the slot and flagEndAsync frees it, as BillingWorker does when it
 * finishes. After dispose, queryInventory and queryInventoryAsync throw, and a late service
 * connection cannot finish setup.
 */
package uk.co.dalnotra.reader.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API 3): setup state, one async operation at a
 * time, inventory queries, consumption and the state of a running purchase.
 */
public final class BillingHelper {
    /**
     * Set true by BillingServiceConnection only after the in-app support check returns 0; dispose
     * sets it back to false.
     */
    public boolean setupDone = false;
    /**
     * Once set by dispose it is never cleared; checkNotDisposed and BillingServiceConnection both
     * read it.
     */
    boolean disposed = false;
    /**
     * True only when the service answered 0 to the subscription support check during setup.
     */
    public boolean subscriptionsSupported = false;
    public Context context;
    public BillingServiceConnection serviceConnection;
    /**
     * Set when the service connects, and nulled when it disconnects or on dispose.
     */
    public IInAppBillingService billingService;
    public int requestCode;
    public PurchaseListener purchaseListener;
    public String purchasingItemType;
    /**
     * Name of the async operation in progress, or null when none; it is read and written only
     * inside the synchronized flag methods.
     */
    private String asyncOperation = null;

    public BillingHelper(Context context) {
        // Keeps the application context rather than the one passed in, so the helper does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) throws SetupException {
        if (!setupDone) {
            throw new SetupException(this);
        }
    }

    /**
     * Throws PurchaseException while another operation still holds the slot; synchronized so two
     * threads cannot both see null and both claim it.
     */
    public synchronized void flagStartAsync(String operation) throws PurchaseException {
        if (asyncOperation != null) {
            throw new PurchaseException(this);
        }
        asyncOperation = operation;
    }

    public synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    /**
     * Owned items go to inventory.skus (sku to Purchase); with querySkuDetails, the details of the
     * owned items and of moreSkus go to inventory.purchases (sku to SkuDetails).
     */
    public Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws BillingException, SetupException {
        // Both checks come first, so a disposed or unset helper throws before any call reaches the
        // service.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        try {
            String token = null;
            // Owned items arrive in pages: each response may carry a continuation token, which is
            // passed back until the service sends none.
            do {
                Bundle owned = billingService.getPurchases(3, context.getPackageName(), "inapp", token);
                int response = getResponseCodeFromBundle(owned);
                if (response != 0) {
                    throw new BillingException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists are read at the same index, so they must be the
                // same length; a repeated sku keeps the later Purchase.
                for (int i = 0; i < data.size(); i++) {
                    Purchase purchase = new Purchase("inapp", data.get(i), signatures.get(i));
                    inventory.skus.put(purchase.sku, purchase);
                }
                token = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (token != null);

            if (querySkuDetails) {
                // The details query covers every owned sku plus each sku from moreSkus not already
                // listed; for example, owned A with moreSkus [A, B] queries [A, B].
                ArrayList<String> skus = new ArrayList<String>(inventory.skus.keySet());
                if (moreSkus != null) {
                    for (Object sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add((String) sku);
                        }
                    }
                }
                // With nothing to ask about, the service is not called and inventory.purchases
                // stays empty.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = billingService.getSkuDetails(3, context.getPackageName(), "inapp", query);
                    int response = getResponseCodeFromBundle(details);
                    if (response != 0) {
                        throw new BillingException(response, "Error refreshing inventory (querying prices of items).");
                    }
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        SkuDetails sku = new SkuDetails("inapp", json);
                        inventory.purchases.put(sku.productId, sku);
                    }
                }
            }
        } catch (RemoteException e) {
            // Remote failures map to -1001 and unparseable purchase or details JSON to -1002,
            // matching the helper codes in getResponseDesc.
            throw new BillingException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new BillingException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    public void queryInventoryAsync(List skus, QueryListener listener) throws PurchaseException, SetupException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // The slot is claimed on the calling thread before the worker starts, so a second call
        // throws at once; the Handler binds to the calling thread's looper.
        flagStartAsync("refresh inventory");
        new Thread(new InventoryRunnable(this, skus, listener, new Handler())).start();
    }

    void consume(Purchase purchase) throws BillingException {
        try {
            // The service consumes by purchase token, which Purchase reads from "token" or
            // "purchaseToken" in the JSON.
            int response = billingService.consumePurchase(3, context.getPackageName(), purchase.token);
            if (response != 0) {
                throw new BillingException(response, "Error consuming sku " + purchase.sku);
            }
        } catch (RemoteException e) {
            throw new BillingException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    public void dispose() {
        setupDone = false;
        // Unbinds only if a connection exists and the context is still held, so a second dispose
        // does nothing more.
        if (serviceConnection != null && context != null) {
            context.unbindService(serviceConnection);
        }
        disposed = true;
        context = null;
        serviceConnection = null;
        billingService = null;
        purchaseListener = null;
    }

    public static String getResponseDesc(int code) {
        String[] play = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helper = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Helper codes index the second table by their distance below -1000: -1003 gives index 3,
        // "-1003:Purchase signature verification failed"; -1011 lies past the 11 entries and gives
        // "-1011:Unknown IAB Helper Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < helper.length ? helper[index] : code + ":Unknown IAB Helper Error";
        }
        // Play codes 0 to 8 index the first table directly; 9, or a negative code above -1000,
        // gives for example "9:Unknown".
        return code >= 0 && code < play.length ? play[code] : code + ":Unknown";
    }

    /**
     * A missing code counts as OK; Integer and Long are both read.
     */
    public static int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return ((Integer) code).intValue();
        }
        if (code instanceof Long) {
            // A Long is narrowed with a plain cast, so values outside the int range wrap.
            return (int) ((Long) code).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }
}
