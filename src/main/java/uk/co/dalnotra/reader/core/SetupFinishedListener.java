/*
 * Continues after in-app billing setup. On failure it shows a toast saying purchasing is not
 * possible. On success, if the fragment's setUpFinished flag is set and the billing helper still
 * exists, it starts an asynchronous inventory query for every stored purchase id, with the result
 * handled by InventoryQueryListener.
 */
package uk.co.dalnotra.reader.core;

import android.content.Context;

import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.billing.BillingResult;
import uk.co.dalnotra.reader.billing.SetupListener;
import uk.co.dalnotra.reader.billing.PurchaseException;
import uk.co.dalnotra.reader.billing.SetupException;
import uk.co.dalnotra.reader.database.PublicationStore;

final class SetupFinishedListener implements SetupListener
{
    // Called when in-app billing setup has finished
    final BillingFragment helper;

    SetupFinishedListener(BillingFragment helper)
    {
        this.helper = helper;
    }

    @Override
    public final void onSetupFinished(BillingResult result)
    {
        if (!result.isSuccess())
        {
            // Oh no, there was a problem.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Problem setting up in-app billing: ");
            stringBuilder.append(result);

            Context context = BearApplication.getInstance();

            // Response 3 means billing is unavailable on Google Play
            String message = result.message;
            // With response code 3, the localised unavailable text replaces result.message; any
            // other code shows result.message itself.
            if (result.responseCode == 3)
                message = context.getString(R.string.iap_google_play_billing_unavailable);

            // The reason is appended directly after the base string, so any separator must come
            // from the string resource.
            BillingFragment.showToast(context.getString(R.string.iap_purchasing_not_possible) +message);
            return;
        }

        // Only query if a check is pending
        if (this.helper.setUpFinished)
        {
            // The billingSupported flag becomes the query's forceRefresh, which
            // InventoryQueryListener passes on to registerPurchase.
            boolean forceUpdate = this.helper.billingSupported;
            if (this.helper.billingHelper != null)
            {
                List<String> purchaseIds = PublicationStore.getPurchaseIds();

                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("checkAvailablePublications will query for ");
                stringBuilder2.append(purchaseIds);

                try
                {
                    this.helper.billingHelper.queryInventoryAsync(purchaseIds, new InventoryQueryListener(this.helper, forceUpdate));
                    return;
                }
                catch (PurchaseException e1)
                {
                    // A PurchaseException ends the attempt quietly, with no toast and no change to
                    // the flags.
                    return;
                }
                catch (SetupException e) { }

                // Not initialised; keep the check pending.
                this.helper.setUpFinished = true;
                this.helper.billingSupported = forceUpdate | this.helper.billingSupported;
            }
        }
    }
}
