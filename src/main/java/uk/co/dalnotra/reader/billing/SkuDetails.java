/*
 * Parses one product's listing JSON into separate fields and keeps the raw text for toString.
 */
package uk.co.dalnotra.reader.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details, parsed from JSON.
 */
public final class SkuDetails {
    String itemType;
    String json;
    String productId;
    String type;
    public String price;
    String title;
    String description;

    public SkuDetails(String type, String jsonSkuDetails) throws JSONException {
        // itemType comes from the caller and is kept apart from the JSON's own "type" field.
        itemType = type;
        json = jsonSkuDetails;
        // Malformed JSON makes the constructor throw JSONException. Missing keys do not throw,
        // because optString is used.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        this.type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
