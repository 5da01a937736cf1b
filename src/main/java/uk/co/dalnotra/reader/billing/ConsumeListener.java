package uk.co.dalnotra.reader.billing;

/**
 * Callback for when a consumption operation finishes.
 */
public interface ConsumeListener {
    //Called to notify that an in-app consumption operation has finished.
    void onConsumeFinished(final BillingResult result);
}
