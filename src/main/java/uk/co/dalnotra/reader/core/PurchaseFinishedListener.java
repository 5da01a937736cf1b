/*
 * Handles the end of a purchase flow. The result is ignored if the BillingFragment has been
 * disposed or the purchase failed. Otherwise the matching publication is marked as purchased
 * (status 14) and saved, and the purchase is registered with a forced refresh.
 */
package uk.co.dalnotra.reader.core;

import uk.co.dalnotra.reader.billing.BillingResult;
import uk.co.dalnotra.reader.billing.Purchase;
import uk.co.dalnotra.reader.billing.PurchaseListener;
import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;

final class PurchaseFinishedListener implements PurchaseListener
{
    // Called when a purchase has finished
    final BillingFragment helper;
    /**
     * Used as a publication code: it is looked up with findByCode and passed to registerPurchase
     * as the code.
     */
    final String productId;

    PurchaseFinishedListener(BillingFragment helper, String productId)
    {
        this.helper = helper;
        this.productId = productId;
    }

    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Purchase finished: ");
        stringBuilder.append(result);
        stringBuilder.append(", purchase: ");
        stringBuilder.append(purchase);

        // If we were disposed of in the meantime, quit.
        if (this.helper.billingHelper == null)
            return;

        if (result.isFailure())
        {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Error purchasing: ");
            stringBuilder2.append(result);
            return;
        }

        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append("Purchase successful: ");
        stringBuilder2.append(purchase.sku);

        Publication publication = PublicationStore.findByCode(this.productId);
        // A missing publication is not treated as an error here; the registration below still runs
        // for the code.
        if (publication != null)
        {
            publication.setPurchaseStatus(14);
            PublicationStore.update(publication);
        }

        // The forced refresh is always true here, whereas the inventory path passes its own
        // forceRefresh.
        BillingFragment.registerPurchase(this.helper, this.productId, purchase, true);
    }
}
