/*
 * Runs an inventory query and then posts its outcome through a Handler to the query listener.
 */
package uk.co.dalnotra.reader.billing;

import android.os.Handler;

import java.util.List;

final class InventoryRunnable implements Runnable {
    final BillingHelper helper;
    final boolean autoRefresh;
    final List skuList;
    final QueryListener listener;
    final Handler handler;

    InventoryRunnable(BillingHelper helper, List skuList, QueryListener listener, Handler handler) {
        this.helper = helper;
        // Always true, so every query made by this runnable asks for a refresh.
        this.autoRefresh = true;
        this.skuList = skuList;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The result defaults to success. A BillingException replaces it with the exception's
        // result and leaves inventory null.
        BillingResult result = new BillingResult(0, "Inventory refresh successful.");
        Inventory inventory = null;
        try {
            inventory = helper.queryInventory(autoRefresh, skuList);
        }
        catch (BillingException ex) {
            result = ex.result;
        }
        catch (SetupException e) {
            // A SetupException is rethrown as an unchecked exception without a message or cause.
            throw new IllegalStateException();
        }

        // Runs after both success and billing failure, before any callback is posted.
        helper.flagEndAsync();

        // Nothing is posted once the helper is disposed or when no listener was given.
        if (!helper.disposed && listener != null) {
            handler.post(new ResultCallbackRunnable(this, result, inventory));
        }
    }
}
