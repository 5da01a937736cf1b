package uk.co.dalnotra.reader.billing;

/**
 * Callback for when in-app billing setup finishes.
 */
public interface SetupListener {
    //Called to notify that in-app billing setup has finished.
    void onSetupFinished(final BillingResult result);
}
