package uk.co.dalnotra.reader.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it (INAPP_PURCHASE_DATA). The signature is not checked here.
 */
public final class Purchase {
    public String itemType;
    public String purchaseData;
    public String sku;
    public String token;

    public Purchase(String itemType, String purchaseData, String signature) throws JSONException {
        this.itemType = itemType;
        this.purchaseData = purchaseData;
        JSONObject o = new JSONObject(purchaseData);
        this.sku = o.optString("productId");
        this.token = o.optString("token", o.optString("purchaseToken"));
    }
}
