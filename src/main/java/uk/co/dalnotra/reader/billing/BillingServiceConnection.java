/*
 * Its callbacks run when Play's billing service binds or drops. Connecting fills in the helper's
 * service, its support flags and the setup state that BillingHelper's queries check.
 */
package uk.co.dalnotra.reader.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Finishes setup once Play's billing service is bound: checks that in-app billing (and
 * subscriptions) are supported, then reports to the setup listener.
 */
public final class BillingServiceConnection implements ServiceConnection {
    final BillingHelper helper;
    final SetupListener listener;

    public BillingServiceConnection(BillingHelper helper, SetupListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A helper disposed before the bind completes is left untouched, and the listener is not
        // called.
        if (helper.disposed) {
            return;
        }
        helper.billingService = IInAppBillingService.Stub.asInterface(service);
        String packageName = helper.context.getPackageName();
        try {
            // A non-zero answer ends setup with that code and leaves setupDone false; lack of
            // subscription support does not fail setup.
            int response = helper.billingService.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                if (listener != null) {
                    listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                }
                return;
            }
            helper.subscriptionsSupported = helper.billingService.isBillingSupported(3, packageName, "subs") == 0;
            helper.setupDone = true;
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
            }
            return;
        }
        // When the helper is still live, a present listener hears one result: the service's code,
        // -1001 or 0.
        if (listener != null) {
            listener.onSetupFinished(new BillingResult(0, "Setup successful."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.billingService = null;
    }
}
