/*
 * Shows the stored publications in a list and keeps the store in step with the bundled
 * publications.json asset. A loader built from PublicationStore.queryAll fills the publications
 * list that the adapter shows. refreshPublicationList merges the asset into the store, on demand
 * and from onResume when the last refresh is older than a limit. onPublicationAction either
 * downloads a publication's ZIP through DownloadUrlTask or starts an in-app purchase with the
 * BillingFragment's helper, whose outcome returns through onActivityResult under request code 101.
 * The download-complete receiver is registered only between onResume and onPause.
 */
package uk.co.dalnotra.reader.core;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.billing.BillingHelper;
import uk.co.dalnotra.reader.billing.BillingResult;
import uk.co.dalnotra.reader.billing.PurchaseException;
import uk.co.dalnotra.reader.billing.Purchase;
import uk.co.dalnotra.reader.billing.PurchaseListener;
import uk.co.dalnotra.reader.billing.SetupException;
import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.reader.network.DownloadUrlTask;
import uk.co.dalnotra.reader.network.PublicationInfo;
import uk.co.dalnotra.reader.ui.AuthenticatedKodiakActivity;
import uk.co.dalnotra.reader.ui.CreditsDialogFragment;
import uk.co.dalnotra.reader.ui.ErrorDialogs;
import uk.co.dalnotra.reader.ui.FormEndpoint;
import uk.co.dalnotra.reader.ui.PublicationLongDescriptionActivity;
import uk.co.dalnotra.reader.ui.ResetConfirmDialogFragment;
import uk.co.dalnotra.reader.util.DeviceUtils;
import uk.co.dalnotra.reader.util.FileUtils;
import uk.co.dalnotra.reader.util.ModuleAssets;
import uk.co.dalnotra.reader.util.ReaderPrefs;

public class PublicationListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, ItemActionListener {

		private int selectedCount = 0;
		/**
		 * The list object handed to the adapter in onCreate. onLoadFinished clears and refills
		 * this same object in place, and onResume uses its size to pick the refresh age limit.
		 */
		private List publications;
    private PublicationListAdapter adapter;
    /**
     * Found by tag "extract_task" or added in onCreate, so a recreated activity reuses the
     * fragment the manager restored instead of adding a second one.
     */
    DownloadFragment downloadFragment;
    /**
     * Null unless the billing permission was granted in onCreate; each billing path in this class
     * checks it before use.
     */
    private BillingFragment billingFragment;
    private boolean billingAvailable;
    /**
     * Registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE in onResume and unregistered in
     * onPause, so it only receives broadcasts while the activity is resumed.
     */
    BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);

    /**
     * The position indexes the adapter's items, which are the Publication objects read in
     * onLoadFinished.
     */
    private String getPublicationCode(int pos) {
		return ((Publication)adapter.getItem(pos)).code;
	}

    /**
     * Gives other classes in the package access to the private getPublicationCode of a given
     * activity.
     */
    static String publicationCodeAt(PublicationListActivity activity, int pos) {
        return activity.getPublicationCode(pos);
    }

    /**
     * Download status 3 (installed) or 5 (installed, refresh available) opens the reader on the
     * installed copy. Any other status only shows the long-description screen, and does nothing
     * when there is no long description.
     */
    static void openPublication(PublicationListActivity activity, Publication publication) {
        if(publication.downloadStatus != 3 && publication.downloadStatus != 5) {
            if(publication.longDescription != null) {
                activity.startActivity(new Intent(activity.getApplicationContext(),
                        PublicationLongDescriptionActivity.class).putExtra("pubentity", publication));
            }
        } else {
            // The reader gets the code and, when PublicationPreferences holds a saved
            // "current_page", that page id. Request code 103 lets onActivityResult finish this
            // activity when the reader returns result 2.
            final Intent intent = new Intent(activity.getApplicationContext(), ReaderActivity.class)
                    .putExtra("fs_publication_code", publication.code);
            final String currentPage = new PublicationPreferences(activity.getApplicationContext(), publication.code)
                    .prefs.getString("current_page", null);
            if(currentPage != null) {
                intent.putExtra("page_id", currentPage);
            }
            activity.startActivityForResult(intent, 103);
        }
    }

    /**
     * Runs under request code 102; onActivityResult refreshes the publication list when the form
     * returns result 1.
     */
    private void startKodiakForm(FormEndpoint form) {
        Intent i = new Intent(getApplicationContext(), AuthenticatedKodiakActivity.class);
        i.putExtra("uk.co.dalnotra.reader.kodiakform", form);
        this.startActivityForResult(i, 102);
    }


    /**
     * Passes each download id that the store still lists as active to the download fragment's
     * completeDownload; onResume calls this on every resume.
     */
    private void resumePendingExtractions() {
        List<Long> activeDownloads = PublicationStore.findActiveDownloadIds();
        for(Long downloadId : activeDownloads) {
            // Unboxing a null element here would throw NullPointerException.
            long id = downloadId;
            downloadFragment.completeDownload(id);
        }
    }

    /**
     * Builds a text report of the modules directory and shows it in a dialog. Each entry gets a
     * block with its name, modification date and size in bytes; otherwise a single line covers a
     * missing path, a non-directory or an empty directory.
     */
    private void showFileAnalysis() {
        File modDir = ModuleAssets.getDevelDirectory();
        StringBuilder sb = new StringBuilder();
        sb.append("Modules directory:\n");
        sb.append(modDir.getPath());
        sb.append("\n\n");
        if(modDir.exists()) {
            File[] children = modDir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, and the
            // report shows both cases as "not a directory".
            if(children == null) {
                sb.append("not a directory");
            } else if(children.length == 0) {
                sb.append("empty directory");
            } else {
                for(File child : children) {
                    final String name = child.getName();
                    final Date date = new Date(child.lastModified());
                    final long size = child.length();
                    sb.append(name);
                    sb.append("\nlast modified:");
                    sb.append(date.toString());
                    sb.append("\nfile size:");
                    sb.append(String.valueOf(size));
                    sb.append("\n\n");
                }
            }
        } else {
            sb.append("directory is missing");
        }
        ErrorDialogs.show(this, "File analysis", sb.toString());
    }

    final void refreshPublicationList() {
		// The timestamp is written before the asset is read, so a failed read still counts as a
		// refresh and onResume does not retry until the age limit passes again.
		final SharedPreferences prefs = getSharedPreferences("reader", PublicationListActivity.MODE_PRIVATE);
		prefs.edit().putLong("publist-retrieved", System.currentTimeMillis()).apply();
        String contents;
        try {
            // An unreadable asset ends the refresh quietly and leaves the store untouched.
            final InputStream stream = getAssets().open("publications.json");
            contents = FileUtils.readStream(stream);
        } catch(IOException ex) {
            return;
        }
        try {
            final JSONArray jsonArray = new JSONArray(contents);
            // Existing records keyed by publication code. Each JSON entry either updates its
            // matching record or creates a new one, and stored codes with no entry are deleted
            // afterwards.
            final Map<String, Publication> pubs = PublicationStore.getAllByCode();
            for(int i = 0; i < jsonArray.length(); i++) {
                final JSONObject pubDesc = jsonArray.getJSONObject(i);
                final PublicationInfo pi = new PublicationInfo(pubDesc);
                final Publication publication = pubs.get(pi.publicationCode);

                if(publication != null) {
                    // Each field below that differs from the asset sets dirty, so an unchanged
                    // record is not written back.
                    boolean dirty = false;
                    if(!pi.title.equals(publication.title)) {
                        publication.title = pi.title;
                        dirty = true;
                    }
                    // A null text field in the asset clears the stored value, and a non-null one
                    // replaces it when it differs; description and long description follow the
                    // same pattern.
                    if(pi.subtitle == null) {
                        if(publication.subtitle != null) {
                            publication.subtitle = null;
                            dirty = true;
                        }
                    } else if(!pi.subtitle.equals(publication.subtitle)) {
                        publication.subtitle = pi.subtitle;
                        dirty = true;
                    }
                    if(pi.description == null) {
                        if(publication.description != null) {
                            publication.description = null;
                            dirty = true;
                        }
                    } else if(!pi.description.equals(publication.description)) {
                        publication.description = pi.description;
                        dirty = true;
                    }
                    if(pi.longDescription == null) {
                        if(publication.longDescription != null) {
                            publication.longDescription = null;
                            dirty = true;
                        }
                    } else if(!pi.longDescription.equals(publication.longDescription)) {
                        publication.longDescription = pi.longDescription;
                        dirty = true;
                    }
                    // Only a publication not downloaded takes the server's version, as a new row
                    // does; an installed one keeps its own, so a newer server version is seen below.
                    if (publication.downloadStatus == 0 && pi.serverVersion != publication.version) {
                        publication.version = pi.serverVersion;
                        dirty = true;
                    }
                    // serverVersion always follows the asset, while the version of a row whose
                    // status is not 0 is left as it is, so the two checks below compare the pair.
                    if(pi.serverVersion != publication.serverVersion) {
                        publication.serverVersion = pi.serverVersion;
                        dirty = true;
                    }
                    // Example: an installed row with version 2 and asset serverVersion 3 gives 3 >
                    // 2, so status 3 becomes 5.
                    if(publication.downloadStatus == 3 && publication.serverVersion > publication.version) {
                        // Non-current ZIP file on our filesystem is available for refresh
                        publication.downloadStatus = 5;
                        dirty = true;
                    }
                    // Example: a row in status 5 with version 3 and serverVersion 3 gives 3 <= 3,
                    // so it returns to 3. The two checks cannot both fire for one row in a pass,
                    // because their version conditions are opposite.
                    if(publication.downloadStatus == 5 && publication.serverVersion <= publication.version) {
                        // A refresh has been downloaded
                        publication.downloadStatus = 3;
                        dirty = true;
                    }
                    // An asset entry without a purchaseId moves a record that has one to purchase
                    // status 10 through setPurchaseStatus. A changed non-null id is copied unless
                    // the purchase status is already 10.
                    if(pi.purchaseId == null) {
                        if(publication.purchaseId != null) {
                            publication.setPurchaseStatus(10);
                            dirty = true;
                        }
                    } else if(!pi.purchaseId.equals(publication.purchaseId) && publication.purchaseStatus != 10) {
                        publication.purchaseId = pi.purchaseId;
                        dirty = true;
                    }
                    // Purchase status 12 is reset to 11 on every refresh that reaches this record.
                    if(publication.purchaseStatus == 12) {
                        publication.setPurchaseStatus(11);
                        dirty = true;
                    }
                    if(dirty) {
                        new StringBuilder().append("saving new record for ").append(publication.code);
                        PublicationStore.update(publication);
                    }
                } else {
                    // A new row starts with version equal to serverVersion, so the refresh checks
                    // above do not flag it on a later pass until the asset's version rises.
                    final int initialVersion = pi.serverVersion;
                    int initialPurchaseStatus;
                    // A new row gets purchase status 10 without a purchaseId and 11 with one.
                    if(pi.purchaseId == null) {
                        initialPurchaseStatus = 10;
                    } else {
                        initialPurchaseStatus = 11;
                    }

                    // Installed (3) when the module is bundled or was unpacked, else not downloaded (0).
                    int initialDownloadStatus = 3;
                    try {
                        // This only tests whether manifest.xml can be opened. The stream is closed
                        // straight away, and any IOException marks the row as not downloaded.
                        new ModuleAssets(this, pi.publicationCode).openModuleAsset("manifest.xml").close();
                    } catch(IOException ex) {
                        initialDownloadStatus = 0;
                    }

                    PublicationStore.save(new Publication(
                            -1L, pi.publicationCode, pi.title, pi.subtitle, pi.description,
                        initialVersion, pi.serverVersion,
                            -1L, initialDownloadStatus, -1,
                            -1, pi.purchaseId,
                            null,
                            initialPurchaseStatus,
                            pi.longDescription));
                }
            }

            // Each stored code is checked against every asset entry's publication_code, so the
            // sweep costs stored count times entry count. Rows created above are not in the pubs
            // snapshot, so this loop never deletes them.
            for(String pub : pubs.keySet()) {
                boolean remote = false;
                for(int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject pubDesc = jsonArray.getJSONObject(i);
                    // An entry without publication_code makes getString throw JSONException, which
                    // ends the refresh in the catch below.
                    final String publicationCode = pubDesc.getString("publication_code");
                    if(pub.equals(publicationCode)) {
                        remote = true;
                        break;
                    }
                }
                if(!remote) {
                    // We have a record of the publication, but no remote source. Delete the record.
                    PublicationStore.deleteByCode(pub);
                }
            }
            // After the store is in sync, the billing fragment, when present, is asked to check
            // the available publications; this step is skipped when billing is unavailable.
            if(billingFragment != null) {
                billingFragment.checkAvailablePublications(true);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
	public final void onPublicationAction(final String pubCode) {
		// Reads the record fresh from the store by code rather than using the adapter's copy; an
		// unknown code is ignored.
		final Publication publication = PublicationStore.findByCode(pubCode);
		if (publication == null) {
			return;
		}

        // When isReadyToPurchase holds, the publication's ZIP is downloaded; otherwise the
        // purchase flow below may start.
        if(publication.isReadyToPurchase()) {
            // For any status but 0, Manifest.evict runs for the code and the grade offset flag is
            // raised, so the next consumeOffsetChange returns true. This happens before the
            // storage and status checks below, even when they return early.
            if(publication.downloadStatus != 0) {
                Manifest.evict(pubCode);
                GradeOffsetState.markOffsetChanged();
            }
            // The ZIP is written under getExternalFilesDir, so external storage must be mounted;
            // otherwise a toast is shown and the status is left unchanged.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                final Toast toast = Toast.makeText(this, "Can't write to external storage", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            // Example: code "abc" gives abc.zip in the app's external files directory. A file
            // already there is deleted first, and a failed delete aborts with a toast.
            final File downloadPath = new File(getExternalFilesDir(null),
                    publication.code + ".zip");
            if(downloadPath.exists()) {
                if (!downloadPath.delete()) {
                    new StringBuilder().append("Failed to remove existing ").append(downloadPath);
                    final Toast toast = Toast.makeText(this, ("Failed to remove existing " + downloadPath),
                            Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
            }

            // Status 0 becomes 4 and status 5 becomes 8. Any other status returns without starting
            // a download, after the eviction and file deletion above have already run.
            switch(publication.downloadStatus) {
            case 0:
                publication.downloadStatus = 4;
                break;
            case 5:
                publication.downloadStatus = 8;
                break;
            default:
                return;
            }

            // The new status is stored before the task is built, and the download callback is
            // keyed by the publication code.
            PublicationStore.update(publication);
            final String publicationCode = publication.code;
            final int serverVersion = publication.serverVersion;
            final String title = publication.title;
            final Uri uri = Uri.fromFile(downloadPath);
            final PublicationDownloadCallback callback = new PublicationDownloadCallback(this, publication.code);
            // The task gets the code, the server version, the title and the file URI to write the
            // ZIP to.
            final AsyncTask task = new DownloadUrlTask(publicationCode, serverVersion, title, uri, callback);
            task.execute();
		}
		else if(publication.purchaseStatus != 10 && billingFragment != null) {
            final BillingFragment fragment = billingFragment;
            final String publicationCode = publication.code;
            if(fragment.billingHelper != null) {
                final Activity activity = fragment.getActivity();
                if(activity != null) {
                    // The record is read again, and the purchase goes ahead only when its purchase
                    // status is 13; any other status does nothing.
                    final Publication target = PublicationStore.findByCode(publicationCode);
                    if(target != null && target.purchaseStatus == 13) {
                        try {
                            final BillingHelper helper = fragment.billingHelper;
                            final String sku = target.purchaseId;
                            final PurchaseListener listener = new PurchaseFinishedListener(fragment, publicationCode);
                            // flagStartAsync marks the helper busy. The caught failure paths below
                            // call flagEndAsync before reporting, while a launched buy intent
                            // leaves the helper busy until onActivityResult calls flagEndAsync.
                            helper.checkNotDisposed();
                            helper.checkSetupDone("launchPurchaseFlow");
                            helper.flagStartAsync("launchPurchaseFlow");
                            if("inapp".equals("subs") && !helper.subscriptionsSupported) {
                                final BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
                                helper.flagEndAsync();
                                listener.onPurchaseFinished(result, null);
                            } else {
                                try {
                                    new StringBuilder("Constructing buy intent for ").append(sku)
                                            .append(", item type: ").append("inapp");
                                    // Asks the billing service for a buy intent with API version
                                    // 3, this package's name, the SKU, item type "inapp" and an
                                    // empty developer payload.
                                    final Bundle buyIntentBundle = helper.billingService.getBuyIntent(3,
                                            helper.context.getPackageName(), sku, "inapp", "");
                                    final int responseCode = BillingHelper.getResponseCodeFromBundle(buyIntentBundle);
                                    // A non-zero response code means no buy intent was given, and
                                    // the listener gets a result carrying that code.
                                    if(responseCode != 0) {
                                        new StringBuilder("Unable to buy item, Error response: ")
                                                .append(BillingHelper.getResponseDesc(responseCode));
                                        helper.flagEndAsync();
                                        listener.onPurchaseFinished(new BillingResult(responseCode, "Unable to buy item"), null);
                                    } else {
                                        // The listener and item type are stored on the helper
                                        // before the pending intent is launched with request code
                                        // 101, so onActivityResult can report the outcome to them.
                                        final PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                        new StringBuilder("Launching buy intent for ").append(sku)
                                                .append(". Request code: 101");
                                        helper.requestCode = 101;
                                        helper.purchaseListener = listener;
                                        helper.purchasingItemType = "inapp";
                                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 101,
                                                new Intent(), 0, 0, 0);
                                    }
                                } catch(IntentSender.SendIntentException ex) {
                                    ex.printStackTrace();
                                    helper.flagEndAsync();
                                    listener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
                                } catch(RemoteException ex) {
                                    ex.printStackTrace();
                                    helper.flagEndAsync();
                                    listener.onPurchaseFinished(new BillingResult(-1001,
                                            "Remote exception while starting purchase flow"), null);
                                }
                            }
                        } catch(PurchaseException | SetupException ex) {
                            // Helper busy or not set up; the purchase is not started
                        }
                    }
                }
            }
		}
	}

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        // Request 101 carries a purchase result, which is handled only when the billing fragment
        // and its helper exist.
        if(request == 101) {
            if(billingFragment != null) {
                final BillingFragment fragment = billingFragment;
                if(fragment.billingHelper != null) {
                    try {
                        final BillingHelper helper = fragment.billingHelper;
                        helper.checkNotDisposed();
                        helper.checkSetupDone("handleActivityResult");
                        // Ends the busy state that onPublicationAction started when it launched
                        // the buy intent.
                        helper.flagEndAsync();
                        if(data == null) {
                            final BillingResult result = new BillingResult(-1002, "Null data in IAB result");
                            if(helper.purchaseListener != null) {
                                helper.purchaseListener.onPurchaseFinished(result, null);
                            }
                        } else {
                            // A missing RESPONSE_CODE counts as 0, and Integer and Long values are
                            // accepted. Any other type throws RuntimeException, which the
                            // SetupException catch below does not handle.
                            final Object codeExtra = data.getExtras().get("RESPONSE_CODE");
                            int responseCode;
                            if(codeExtra == null) {
                                responseCode = 0;
                            } else if(codeExtra instanceof Integer) {
                                responseCode = (Integer) codeExtra;
                            } else if(codeExtra instanceof Long) {
                                responseCode = (int) ((Long) codeExtra).longValue();
                            } else {
                                throw new RuntimeException("Unexpected type for intent response code: "
                                        + codeExtra.getClass().getName());
                            }
                            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                            final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                            // RESULT_OK with code 0 and both purchase data and signature yields a
                            // parsed Purchase and result 0. A parse failure gives -1002, and
                            // missing data or signature gives -1008.
                            if(response == Activity.RESULT_OK && responseCode == 0) {
                                new StringBuilder("Extras: ").append(data.getExtras());
                                new StringBuilder("Expected item type: ").append(helper.purchasingItemType);
                                if(purchaseData != null && dataSignature != null) {
                                    Purchase purchase;
                                    try {
                                        purchase = new Purchase(helper.purchasingItemType, purchaseData, dataSignature);
                                    } catch(JSONException ex) {
                                        ex.printStackTrace();
                                        final BillingResult result = new BillingResult(-1002,
                                                "Failed to parse purchase data.");
                                        if(helper.purchaseListener != null) {
                                            helper.purchaseListener.onPurchaseFinished(result, null);
                                        }
                                        // Returns so a failed parse is not also reported as a
                                        // success.
                                        return;
                                    }
                                    // Every listener call in this method is skipped when no
                                    // purchase listener is stored on the helper.
                                    if(helper.purchaseListener != null) {
                                        helper.purchaseListener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
                                    }
                                } else {
                                    new StringBuilder("Extras: ").append(data.getExtras().toString());
                                    final BillingResult result = new BillingResult(-1008,
                                            "IAB returned null purchaseData or dataSignature");
                                    if(helper.purchaseListener != null) {
                                        helper.purchaseListener.onPurchaseFinished(result, null);
                                    }
                                }
                            } else if(response == Activity.RESULT_OK) {
                                new StringBuilder("Result code was OK but in-app billing response was not OK: ")
                                        .append(BillingHelper.getResponseDesc(responseCode));
                                if(helper.purchaseListener != null) {
                                    final BillingResult result = new BillingResult(responseCode,
                                            "Problem purchashing item.");
                                    helper.purchaseListener.onPurchaseFinished(result, null);
                                }
                            } else if(response == Activity.RESULT_CANCELED) {
                                new StringBuilder("Purchase canceled - Response: ")
                                        .append(BillingHelper.getResponseDesc(responseCode));
                                final BillingResult result = new BillingResult(-1005, "User canceled.");
                                if(helper.purchaseListener != null) {
                                    helper.purchaseListener.onPurchaseFinished(result, null);
                                }
                            } else {
                                new StringBuilder("Purchase failed. Result code: ").append(Integer.toString(response))
                                        .append(". Response: ").append(BillingHelper.getResponseDesc(responseCode));
                                final BillingResult result = new BillingResult(-1006, "Unknown purchase response.");
                                if(helper.purchaseListener != null) {
                                    helper.purchaseListener.onPurchaseFinished(result, null);
                                }
                            }
                        }
                    } catch(SetupException ex) {
                        // Helper not set up; the result is dropped
                    }
                }
            }
        } else if(request == 102) {
            // Result 1 from a form started by startKodiakForm refreshes the list.
            if(response == 1) {
                refreshPublicationList();
            }
        } else if(request == 103) {
            if(response == 2) {
                // Return straight to LoginActivity
                this.finish();
            }
        } else {
            // Any other request code goes to the superclass.
            super.onActivityResult(request, response, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionbar = getActionBar();
        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setLogo(R.drawable.icon_nimbl_text);
        final FragmentManager fragmentManager = getFragmentManager();
        // The fragment manager restores fragments after a configuration change, so looking up the
        // tag first avoids adding a second download fragment.
        downloadFragment = (DownloadFragment) fragmentManager.findFragmentByTag("extract_task");
        if(downloadFragment == null) {
            downloadFragment = new DownloadFragment();
            fragmentManager.beginTransaction().add(downloadFragment, "extract_task").commit();
        }
        // Billing is set up only when the application holds com.android.vending.BILLING; otherwise
        // billingFragment stays null and the purchase branch of onPublicationAction does nothing.
        this.billingAvailable = BearApplication.getInstance().checkCallingOrSelfPermission("com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED;

        if(this.billingAvailable) {
            final FragmentManager frags = getFragmentManager();
            billingFragment = (BillingFragment)frags.findFragmentByTag("purchasing");
            if(billingFragment == null) {
                billingFragment = new BillingFragment();
                frags.beginTransaction().add(billingFragment, "purchasing").commit();
            }
        }
        /* Force the overflow menu to show on devices with a hardware menu key. */
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            // The field is private to ViewConfiguration and may be absent, so any reflection
            // failure is swallowed and the default menu behaviour stays.
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
        }

        setContentView(R.layout.activity_publication_list);

        // Loader id 0 gets PublicationStore.queryAll from onCreateLoader, and its cursor arrives
        // in onLoadFinished.
        getLoaderManager().initLoader(0,  null, this);

        publications = new ArrayList();
        // onLoadFinished refills this same list object and then calls notifyDataSetChanged on the
        // adapter.
        adapter = new PublicationListAdapter(this, publications);
        ListView gridView = (ListView)findViewById(R.id.publication_list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PublicationItemClickListener(this));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Every loader id gets the same full query of the publication store.
        return PublicationStore.queryAll();
    }

    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.activity_publication_list, menu);
        // Hide items that are not offered in this build
        menu.removeItem(R.id.pub_list_menu_account);
        menu.removeItem(R.id.pub_list_menu_activation_code);
        menu.removeItem(R.id.pub_list_menu_invitation_code);
        menu.removeItem(R.id.pub_list_menu_dev_simulate_update);
        menu.removeItem(R.id.pub_list_menu_dev_buildinfo);
        menu.removeItem(R.id.pub_list_menu_dev_files);
        menu.removeItem(R.id.pub_list_menu_dev_export);
        menu.removeItem(R.id.pub_list_menu_dev_consume_all);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Rewinds to before the first row, so the loop reads every row even if the cursor was
        // moved earlier; rows for which readPublication returns null are skipped.
        cursor.moveToPosition(-1);
        publications.clear();
        while(cursor.moveToNext()) {
            final Publication publication = PublicationStore.readPublication(cursor);
            if(publication != null) {
                publications.add(publication);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
    }

    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handled items return true, and unknown ones go to the superclass.
		final int id = item.getItemId();
		switch (id) {
            case R.id.pub_list_menu_account:
                startKodiakForm(FormEndpoint.ACCOUNT_DETAILS);
                break;
            case R.id.pub_list_menu_activation_code:
                startKodiakForm(FormEndpoint.ACTIVATION_CODE);
                break;
            case R.id.pub_list_menu_invitation_code:
                startKodiakForm(FormEndpoint.INVITATION_CODE);
                break;
            case R.id.pub_list_menu_refresh:
                // Refreshes at once, whatever the age check in onResume would decide.
                refreshPublicationList();
                break;
            case R.id.pub_list_menu_reset: {
                final DialogFragment d = new ResetConfirmDialogFragment();
                d.show(getFragmentManager(), "confirmdialog");
                break;
            }
            case R.id.pub_list_menu_credits: {
                final DialogFragment c = new CreditsDialogFragment();
                c.show(getFragmentManager(), "credits");
                break;
            }
            case R.id.pub_list_menu_dev_simulate_update: {
                // Sets the first listed publication's version to 0. With a positive serverVersion,
                // the next refresh sees serverVersion > 0 and turns an installed row from status 3
                // into 5.
                final String pubCode = getPublicationCode(0);
                Publication pub = PublicationStore.findByCode(pubCode);
                pub.version = 0;
                PublicationStore.update(pub);
                break;
            }
            case R.id.pub_list_menu_dev_buildinfo:
                ErrorDialogs.show(this, "Build info",
                       getString(R.string.app_about_text) +
                       "\nMobapi endpoint: " + ReaderPrefs.getMobapiEndpoint(this) +
                       "\nModules location: assets/module (bundled)\n");
                break;
            case R.id.pub_list_menu_dev_files:
                showFileAnalysis();
                break;
            case R.id.pub_list_menu_dev_export:
                DeviceUtils.copyDatabaseToSdCard(PublicationListActivity.this);
                Toast.makeText(this, "Exported database for debugging", Toast.LENGTH_SHORT).show();
                break;
            case R.id.pub_list_menu_dev_consume_all:
                if(billingFragment != null) {
                    final BillingFragment fragment = billingFragment;
                    if(fragment.billingHelper != null) {
                        try {
                            // Queries the inventory with a null first argument and the fragment's
                            // purchase listener; a busy or uninitialised helper is reported in a
                            // dialog instead.
                            fragment.billingHelper.queryInventoryAsync(null, fragment.purchaseListener);
                        } catch(PurchaseException ex) {
                            ErrorDialogs.show(fragment, "Busy", "IabHelper is busy; not querying");
                        } catch(SetupException ex) {
                            ErrorDialogs.show(fragment, "Not initialised", "IabHelper isn't initialised");
                        }
                    }
                }
                break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Pairs with the registration in onResume.
			this.unregisterReceiver(downloadReceiver);
		} catch (final IllegalArgumentException ex) {
			// Receiver was not registered
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        this.registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The age limit is 5 minutes (300000 ms) while the list is empty and 1 hour (3600000 ms)
        // otherwise.
        final long pubListMaxAge = (publications.size() == 0)
                ? 300000L : 3600000L;
        final long now = System.currentTimeMillis();
        final SharedPreferences prefs = getSharedPreferences("reader", PublicationListActivity.MODE_PRIVATE);
        final long publistRetrieved = prefs.getLong("publist-retrieved", 0);
        final long publistAge = now - publistRetrieved;
        // Example: a refresh 30 minutes ago with a non-empty list gives 1800000 < 3600000, so
        // there is no refresh. The default of 0 makes a first run's age exceed either limit, and a
        // negative age from a clock set back also forces a refresh.
        if((publistAge < 0) || (publistAge > pubListMaxAge)) {
            refreshPublicationList();
        }
        // Runs on every resume, after any refresh above.
        this.resumePendingExtractions();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// selectedCount is written to the state bundle under the key "selectedCount".
		outState.putInt("selectedCount", selectedCount);
	}

	@Override
	protected void onStop() {
		super.onStop();
        // Empties the adapter's bitmap cache each time the activity stops.
        adapter.bitmapCache.clear();
	}

}
