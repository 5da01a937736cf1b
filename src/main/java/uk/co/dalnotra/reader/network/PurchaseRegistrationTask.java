package uk.co.dalnotra.reader.network;

import android.os.AsyncTask;

import uk.co.dalnotra.reader.billing.Purchase;

/**
 * Runs a purchase registration off the UI thread and reports its RegistrationResult to a
 * PurchaseCallback. registerPurchase returns a failure result carrying PurchaseError.notLoggedIn
 * and "Not logged in", and onPostExecute dispatches that result on the UI thread.
 */
public final class PurchaseRegistrationTask extends AsyncTask
{
    private PurchaseCallback callback;
    private Purchase request;

    public PurchaseRegistrationTask(Purchase request, PurchaseCallback callback)
    {
        this.request = request;
        this.callback = callback;
    }

    private static RegistrationResult registerPurchase()
    {
        try {
            return RegistrationResult.create(PurchaseError.notLoggedIn, "Not logged in");

        } catch (Exception e) {
            // Any exception becomes a PurchaseError.unhandled result whose message is "Unhandled:
            // " plus the exception's message.
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("Unexpected error while registering android purchase: ");
            stringbuilder.append(e.getMessage());
            return RegistrationResult.create(PurchaseError.unhandled, (new StringBuilder("Unhandled: ")).append(e.getMessage()).toString());
        }
    }

    protected final Object doInBackground(Object aobj[])
    {
        return registerPurchase();
    }

    protected final void onPostExecute(Object obj)
    {
        RegistrationResult registrationResult = (RegistrationResult)obj;
        // With a null callback, the result is dropped.
        if(callback != null)
        {
            String s;
            label0:
            {
                try
                {
                    // RegistrationResult.create always sets success to false, so results built by
                    // it take the onPurchaseFailed path with their code and message.
                    if(registrationResult.success)
                    {
                        PurchaseCallback purchasecallback = callback;
                        String s1 = registrationResult.registrationId;
                        int purchaseResultSuccessCode = ResultCode.successCode;
                        purchasecallback.onPurchaseRegistered(s1);
                        break label0;
                    }
                    callback.onPurchaseFailed(registrationResult.code, registrationResult.message);
                }
                catch(Exception e)
                {
                    // An exception thrown by either callback is caught here and does not reach the
                    // UI thread.
                    s = (new StringBuilder("Exception from RegistarAndroidPurchase callback: ")).append(e.getMessage()).toString();
                }
                break label0;
            }
        }
    }
}
