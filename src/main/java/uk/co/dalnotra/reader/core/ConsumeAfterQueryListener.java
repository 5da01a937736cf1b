package uk.co.dalnotra.reader.core;

import android.os.Handler;

import java.util.ArrayList;

import uk.co.dalnotra.reader.billing.BillingWorker;
import uk.co.dalnotra.reader.billing.BillingHelper;
import uk.co.dalnotra.reader.billing.BillingResult;
import uk.co.dalnotra.reader.billing.InventoryListener;
import uk.co.dalnotra.reader.billing.Inventory;
import uk.co.dalnotra.reader.billing.PurchaseException;
import uk.co.dalnotra.reader.billing.QueryListener;
import uk.co.dalnotra.reader.billing.SetupException;

/**
 * After an inventory query, consumes every purchase found in it on a background thread.
 */
final class ConsumeAfterQueryListener implements QueryListener
{
    // Called when we fetch an inventory of things we own
    final BillingFragment helper;

    ConsumeAfterQueryListener(BillingFragment helper)
    {
        this.helper = helper;
    }

    @Override
    public final void onInventoryResult(BillingResult result, Inventory inventory)
    {
        // If we were disposed of in the meantime, quit.
        if (this.helper.billingHelper == null)
            return;

        if (result.isFailure())
        {
            // Couldn't query the inventory.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Failed to query inventory: ");
            stringBuilder.append(result.message);
            BillingFragment.showError(this.helper, "Failed to query inventory", result.message);
            return;
        }

        try
        {
            BillingHelper billingHelper = this.helper.billingHelper;
            // The values are copied so the worker thread does not share the inventory's map.
            ArrayList purchases = new ArrayList(inventory.skus.values());
            InventoryListener listener = this.helper.inventoryListener;
            // Both checks run before flagStartAsync, so a failed check leaves no operation
            // marked as started.
            billingHelper.checkNotDisposed();
            billingHelper.checkSetupDone("consume");
            // The Handler is created on the calling thread, which must have a Looper. It is given
            // to the task together with the listener.
            Handler handler = new Handler();
            billingHelper.flagStartAsync("consume");

            // Consume on a background thread
            new Thread(new BillingWorker(billingHelper, purchases, handler, listener)).start();
        }
        catch (PurchaseException e)
        {
            // Can't consume right now, sorry.
            BillingFragment.showError(this.helper, "Busy", "IabHelper is busy; not consuming");
            // Nothing is consumed, and there is no retry from here.
            return;
        }
        catch (SetupException e)
        {
            // IAP is no longer set up.
            BillingFragment.showError(this.helper, "Not initialised", "IabHelper isn't initialised");
        }
    }
}
