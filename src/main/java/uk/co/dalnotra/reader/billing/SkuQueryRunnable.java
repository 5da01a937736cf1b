package uk.co.dalnotra.reader.billing;

import java.util.List;

/**
 * Throws IndexOutOfBoundsException if either list is empty.
 */
final class SkuQueryRunnable implements Runnable {
    final BillingWorker helper;
    final List skuList;

    SkuQueryRunnable(BillingWorker helper, List skuList) {
        this.helper = helper;
        this.skuList = skuList;
    }

    @Override
    public void run() {
        // only reads the first entry of each list; the values are not used
        helper.skuList.get(0);
        skuList.get(0);
    }
}
