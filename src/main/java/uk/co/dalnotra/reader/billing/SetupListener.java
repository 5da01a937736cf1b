package uk.co.dalnotra.reader.billing;

/**
 * Callback for when a consumption operation finishes.
 */
public interface SetupListener {
    //Called to notify that in-app billing setup has finished.
    void onSetupFinished(final BillingResult result);
}
