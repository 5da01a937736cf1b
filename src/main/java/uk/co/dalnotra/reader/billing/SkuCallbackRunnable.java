/*
 * Hands the worker's requested SKU list, plus this runnable's result list, to the worker's
 * listener.
 */
package uk.co.dalnotra.reader.billing;

import java.util.List;

final class SkuCallbackRunnable implements Runnable {
    final BillingWorker helper;
    final List skuList;

    SkuCallbackRunnable(BillingWorker helper, List skuList) {
        this.helper = helper;
        this.skuList = skuList;
    }

    @Override
    public void run() {
        helper.listener.onQueryFinished(helper.skuList, this.skuList);
    }
}
