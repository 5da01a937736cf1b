/*
 * Reconciles each stored publication with a billing inventory result. The price is copied from the
 * matching SkuDetails, the purchase status is set from whether a Purchase exists, any changes are
 * saved, and purchased publications are registered again through the BillingFragment. Publications
 * with no SkuDetails get status 12 and lose their price. Nothing happens once the fragment's
 * billingHelper is null, and a failed query only shows a toast.
 */
package uk.co.dalnotra.reader.core;

import java.util.List;

import uk.co.dalnotra.reader.billing.BillingResult;
import uk.co.dalnotra.reader.billing.Inventory;
import uk.co.dalnotra.reader.billing.Purchase;
import uk.co.dalnotra.reader.billing.QueryListener;
import uk.co.dalnotra.reader.billing.SkuDetails;
import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;

final class InventoryQueryListener implements QueryListener
{
    // Gets called once the inventory query has finished
    final BillingFragment helper;
    /**
     * Passed unchanged to every registerPurchase call this result triggers.
     */
    final boolean forceRefresh;

    InventoryQueryListener(BillingFragment helper, boolean forceRefresh)
    {
        this.helper = helper;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void onInventoryResult(BillingResult result, Inventory inventory)
    {
        if (this.helper.billingHelper != null)
        {
            if (result.isFailure())
            {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Failed to query inventory: ");
                stringBuilder.append(result.message);
                BillingFragment.showToast("Google Play: "+ result.message);
                return;
            }

            // Bring each publication's price and purchase state in line with the inventory.
            boolean modified;
            // Each publication is handled independently; its purchaseId keys both inventory maps,
            // purchases for SkuDetails and skus for Purchase objects.
            for (Publication publication : (List<Publication>) PublicationStore.getPurchases())
            {
                // Reset for each publication, so a save happens only when this publication's own
                // fields changed.
                modified = false;

                String purchaseId = publication.purchaseId;

                SkuDetails skuDetails = (SkuDetails)inventory.purchases.get(purchaseId);
                if (skuDetails == null)
                {
                    // There's no sales info available.
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("inventory details missing: ");
                    stringBuilder2.append(publication.code);
                    stringBuilder2.append(" (");
                    stringBuilder2.append(publication.purchaseId);
                    stringBuilder2.append(")");
                    publication.setPurchaseStatus(12);
                    publication.price = null;
                    // Saved unconditionally here, because continue skips the modified check at the
                    // end of the loop.
                    PublicationStore.update(publication);
                    continue;
                }

                String price = skuDetails.price;
                // equals is called on the inventory price, so a stored null never matches a
                // non-null inventory price, and a publication without a price gets one written.
                if (!price.equals(publication.price))
                {
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append("updating price of ");
                    stringBuilder4.append(publication.code);
                    stringBuilder4.append(" to '");
                    stringBuilder4.append(price);
                    stringBuilder4.append("'");
                    publication.price = price;
                    modified = true;
                }

                String productId = publication.purchaseId;
                Purchase purchase = (Purchase)inventory.skus.get(productId);
                if (purchase != null)
                {
                    // Status 16 is left as it is even though a Purchase exists, so a permanently
                    // failed registration is neither set to 14 nor registered again below.
                    if (publication.purchaseStatus == 16)
                    {
                        StringBuilder stringBuilder5 = new StringBuilder();
                        stringBuilder5.append("publication ");
                        stringBuilder5.append(publication.code);
                        stringBuilder5.append(" is in register-failed state; not retrying");
                    }
                    else
                    {
                        // Make sure the state is purchased.
                        if (publication.purchaseStatus != 14)
                        {
                            publication.setPurchaseStatus(14);
                            modified = true;
                        }
                    }
                }
                else if (publication.purchaseStatus != 13)
                {
                    // Not purchased.
                    publication.setPurchaseStatus(13);
                    modified = true;
                }
                // At most one update per publication, covering a price change and a status change
                // together.
                if (modified)
                    PublicationStore.update(publication);

                // Runs on every successful query, not only when the status changed. Status 14 is
                // reached here only with a non-null purchase, because a missing Purchase sets or
                // keeps status 13, so registerPurchase never gets a null purchase from this loop.
                if (publication.purchaseStatus == 14)
                    BillingFragment.registerPurchase(this.helper, publication.code, purchase, this.forceRefresh);
            }
        }
    }
}
