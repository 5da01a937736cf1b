package uk.co.dalnotra.reader.network;

/**
 * Receives a purchase registration outcome: a registration id on success, or a code and message on
 * failure.
 */
public interface PurchaseCallback {
    void onPurchaseRegistered(String s);

    void onPurchaseFailed(int i, String s);
}
