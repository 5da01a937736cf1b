package uk.co.dalnotra.reader.billing;

/**
 * Callback for when a purchase operation finishes.
 */
public interface PurchaseListener {
    //Called to notify that an in-app purchase has finished.
    void onPurchaseFinished(final BillingResult primary, final Purchase purchase);
}
