/*
 * Reports the outcome of consuming a batch of purchases by pairing each purchase with its result
 * in order; only failures reach the user, as an error titled with the purchase's sku.
 */
package uk.co.dalnotra.reader.core;

import java.util.Iterator;
import java.util.List;

import uk.co.dalnotra.reader.billing.BillingResult;
import uk.co.dalnotra.reader.billing.InventoryListener;
import uk.co.dalnotra.reader.billing.Purchase;

final class ConsumeFinishedListener implements InventoryListener
{
    // Called when consumption is complete
    final BillingFragment helper;

    ConsumeFinishedListener(BillingFragment helper)
    {
        this.helper = helper;
    }

    @Override
    public final void onQueryFinished(List list, List results)
    {
        // If we were disposed of in the meantime, quit.
        if (this.helper.billingHelper == null)
            return;

        // Both iterators advance together, so purchase n matches result n; if the lists differ in
        // length, the extra entries of the longer one are ignored.
        for (Iterator items = list.iterator(), it2 = results.iterator(); items.hasNext() && it2.hasNext(); )
        {
            Purchase purchase = (Purchase)items.next();
            BillingResult result = (BillingResult)it2.next();
            if (result.isSuccess())
            {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("... consumed ");
                stringBuilder2.append(purchase.sku);
            }
            else
            {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("... error consuming ");
                stringBuilder.append(purchase.sku);
                stringBuilder.append(": ");
                stringBuilder.append(result.message);
                // Raised once per failed purchase, so three failures in one batch produce three
                // error reports.
                BillingFragment.showError(this.helper, "Error consuming "+ purchase.sku, result.message);
            }
        }
    }
}
