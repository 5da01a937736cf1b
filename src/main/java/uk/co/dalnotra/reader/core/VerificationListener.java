/*
 * Receives the outcome of registering a purchase for one expected publication code and updates
 * stored statuses. On failure, the expected publication gets status 16 for a rejected or invalid
 * registration and 15 otherwise. On success, the registered code gets status 10, an expected
 * publication in status 14 is reset to 13 if another code was registered, and an unknown or
 * mismatched code makes the hosting publication list refresh.
 */
package uk.co.dalnotra.reader.core;

import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.reader.network.PurchaseCallback;
import uk.co.dalnotra.reader.network.PurchaseCodes;

final class VerificationListener implements PurchaseCallback
{
    final BillingFragment helper;
    final String publicationCode;
    /**
     * When false, a failure is recorded in the store without telling the user.
     */
    final boolean notifyError;

    VerificationListener(BillingFragment helper, String publicationCode, boolean notifyError)
    {
        this.helper = helper;
        this.publicationCode = publicationCode;
        this.notifyError = notifyError;
    }

    @Override
    public final void onPurchaseFailed(int err, String errorDesc)
    {
        Publication publication = PublicationStore.findByCode(this.publicationCode);
        if (publication != null)
        {
            // These errors leave the publication in the register-failed state
            boolean permanent = (err == PurchaseCodes.REGISTRATION_REJECTED || err == PurchaseCodes.REGISTRATION_INVALID);
            // Status 16 is the register-failed state that InventoryQueryListener does not retry; a
            // publication in status 15 is set to 14 and registered again by the next inventory
            // query if a Purchase exists.
            publication.setPurchaseStatus(permanent ? 16 : 15);
            PublicationStore.update(publication);
        }

        if (notifyError)
            BillingFragment.showRegistrationError(this.helper, errorDesc);
    }

    @Override
    public final void onPurchaseRegistered(String productId)
    {
        boolean queryInventory = false;

        Publication self = PublicationStore.findByCode(this.publicationCode);

        // Did a different publication get purchased?
        Publication publication = PublicationStore.findByCode(productId);
        // productId is looked up as a publication code; an unknown one is not stored and only
        // triggers the list refresh.
        if (publication == null)
        {
            queryInventory = true;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("unknown publication ");
            stringBuilder.append(productId);
            stringBuilder.append(" was registered");
        }
        else
        {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("recording that ");
            stringBuilder2.append(productId);
            stringBuilder2.append(" is purchased");
            publication.setPurchaseStatus(10);
            PublicationStore.update(publication);
        }

        // Example: expected "A", registered "B": B is set to 10 if it is stored, A drops from 14
        // to 13 if it was 14, and the list refreshes.
        if (self != null && !this.publicationCode.equals(productId))
        {
            queryInventory = true;

            // A different publication was registered than the one expected.
            if (self.purchaseStatus == 14)
            {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("expected publication ");
                stringBuilder.append(publicationCode);
                stringBuilder.append(" reset to purchasable");
                self.setPurchaseStatus(13);
                PublicationStore.update(self);
            }
            else
            {
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("expected publication ");
                stringBuilder3.append(publicationCode);
                stringBuilder3.append(" is in state ");
                stringBuilder3.append(self.purchaseStatus);
            }
        }

        if (queryInventory)
        {
            // Cause our activity to reload its data.
            PublicationListActivity activity = (PublicationListActivity)helper.getActivity();
            if (activity != null)
                activity.refreshPublicationList();
        }
    }
}
