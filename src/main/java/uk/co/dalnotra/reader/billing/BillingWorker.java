package uk.co.dalnotra.reader.billing;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes each purchase in turn off the main thread, then hands the purchases and one result
 * per purchase to the listener on the handler's thread.
 */
public final class BillingWorker implements Runnable {
    final BillingHelper helper;
    final List skuList;
    final Handler handler;
    final InventoryListener listener;

    public BillingWorker(BillingHelper helper, ArrayList<Purchase> purchases, Handler handler, InventoryListener listener) {
        this.helper = helper;
        this.skuList = purchases;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<BillingResult> results = new ArrayList<BillingResult>();
        for (Object purchase : skuList) {
            try {
                helper.consume((Purchase) purchase);
                results.add(new BillingResult(0, "Successful consume of sku " + ((Purchase) purchase).sku));
            } catch (BillingException e) {
                results.add(e.result);
            }
        }
        helper.flagEndAsync();
        if (!helper.disposed && listener != null) {
            handler.post(new SkuCallbackRunnable(this, results));
        }
    }
}
