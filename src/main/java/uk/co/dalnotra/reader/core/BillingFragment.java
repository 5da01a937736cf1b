package uk.co.dalnotra.reader.core;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.billing.BillingHelper;
import uk.co.dalnotra.reader.billing.BillingResult;
import uk.co.dalnotra.reader.billing.BillingServiceConnection;
import uk.co.dalnotra.reader.billing.InventoryListener;
import uk.co.dalnotra.reader.billing.Purchase;
import uk.co.dalnotra.reader.billing.QueryListener;
import uk.co.dalnotra.reader.billing.SetupListener;
import uk.co.dalnotra.reader.network.PurchaseRegistrationTask;
import uk.co.dalnotra.reader.ui.ErrorDialogs;

public final class BillingFragment  extends Fragment {
	
	// The helper object
	BillingHelper billingHelper;

	// Whether or not the billing is set up.
	boolean setUpFinished = false;

	// Whether or not the billing service is supported.
	boolean billingSupported = false;

	/**
	 * Shows a long toast with the given message.
	 */
	static void showToast(final String message) {
		// The application context lets the toast show even while the fragment is detached.
		Toast.makeText(BearApplication.getInstance(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows an error dialog for a failed purchase registration.
	 */
	static void showRegistrationError(final BillingFragment fragment, final String message) {
		ErrorDialogs.show(fragment, BearApplication.getInstance().getString(R.string.error_registering_purchase)
				, message);
	}

	static void showError(final BillingFragment fragment, final String title, final String message) {
		ErrorDialogs.show(fragment, title, message);
	}

	/**
	 * Registers the given purchase in the background.
	 */
	static void registerPurchase(final BillingFragment fragment, final String code
			, final Purchase purchase, final boolean flag) {
		// flag is passed through unchanged to VerificationListener.
		VerificationListener callback = new VerificationListener(fragment, code, flag);
		new PurchaseRegistrationTask(purchase, callback).execute();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is retained, so a configuration change keeps this instance and its billing
		// connection instead of binding again.
		setRetainInstance(true);
		
		billingHelper = new BillingHelper(BearApplication.getInstance());
		BillingHelper helper = billingHelper;
		SetupListener setupListener = new SetupFinishedListener(this);
		
		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		helper.checkNotDisposed();
		// Setup may run only once per helper, and a second attempt throws.
		if (helper.setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		helper.serviceConnection = new BillingServiceConnection(helper, setupListener);
		// setPackage makes the intent explicit, which bindService requires from Android 5.0.
		// Without it, binding throws IllegalArgumentException.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When no service answers the intent, setup finishes at once with the failure result
		// below, without waiting on a connection.
		if (!helper.context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			helper.context.bindService(intent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		if (billingHelper != null) {
			billingHelper.dispose();
			// The helper is nulled after dispose, so a later onDestroy does not dispose it again.
			billingHelper = null;
		}
	}
	
	/**
	 * Marks a check of prices and ownership as pending; SetupFinishedListener runs it when setup
	 * finishes, or now when setup is already done.
	 */
	final void checkAvailablePublications(final boolean force) {
		setUpFinished = true;
		billingSupported |= force;
		if (billingHelper != null && billingHelper.setupDone) {
			new SetupFinishedListener(this).onSetupFinished(new BillingResult(0, "Setup successful."));
		}
	}
	
	/**
	 * These listeners are created with the fragment and hold a reference to it.
	 */
	final QueryListener purchaseListener = new ConsumeAfterQueryListener(this);
	final InventoryListener inventoryListener = new ConsumeFinishedListener(this);
}
