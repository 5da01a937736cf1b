/*
 * Tests the publication list screen from end to end: opening it through the download notification,
 * row clicks, updates, billing, failed downloads and reset. Before each test, external storage is
 * mounted and ReaderPrefs' mobapi endpoint is pointed at a StandInServer built over
 * src/main/assets/module; tearDown stops that server. The helpers openLibrary and list are shared
 * by the tests. Results are read back through PublicationStore, the activity starts that
 * Robolectric records, and the latest dialog or toast. DownloadManagerHost.completeAll finishes
 * queued downloads, and each wait loop calls ReaderTest.settle for at most 100 rounds.
 */
package uk.co.dalnotra.reader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.Publication;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.reader.ui.PublicationLongDescriptionActivity;
import uk.co.dalnotra.reader.util.ModuleAssets;
import uk.co.dalnotra.reader.util.ReaderPrefs;
import uk.co.dalnotra.stubs.DownloadManagerHost;
import uk.co.dalnotra.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage is set as mounted so that code checking the external storage state finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server gets port 0 and the module assets folder; its endpoint() becomes the mobapi
        // endpoint, so the app's requests to that endpoint reach it.
        server = new StandInServer(0, new File("src/main/assets/module"));
        ReaderPrefs.setMobapiEndpoint(app, server.endpoint());
    }

    @After
    public void tearDown() {
        // Each test gets its own server, so this one is stopped before the next setUp builds
        // another.
        server.stop();
    }

    /** The library as the download notification's receiver opens it. */
    PublicationListActivity openLibrary() throws Exception {
        // Starting from the notification-click broadcast means the activity gets exactly the
        // intent the receiver sends, instead of one built by the test.
        new DownloadReceiver().onReceive(app, new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PublicationListActivity.class.getName(), started.getComponent().getClassName());
        PublicationListActivity activity = Robolectric.buildActivity(PublicationListActivity.class, started).setup().get();
        // Gives the catalogue load time to finish before the tests read the list.
        ReaderTest.settle(30);
        return activity;
    }

    static ListView list(PublicationListActivity activity) {
        return (ListView) activity.findViewById(R.id.publication_list);
    }

    @Test
    public void libraryListsThePublicationsOfTheCatalogue() throws Exception {
        PublicationListActivity activity = openLibrary();
        ListView list = list(activity);
        // The catalogue yields three rows, with English for Life first and Short Stories third.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("English for Life", ((Publication) list.getAdapter().getItem(0)).title);
        // Nothing done yet: no progress or score bar.
        View elt = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, elt.findViewById(R.id.publication_progress_bar_holder).getVisibility());
        assertEquals(View.GONE, elt.findViewById(R.id.publication_perf_bar_holder).getVisibility());
        assertEquals("Short Stories", ((Publication) list.getAdapter().getItem(2)).title);
        // The purchase statuses are read from PublicationStore, not from the rows, so this checks
        // what the catalogue load saved.
        assertEquals(11, PublicationStore.findByCode("stories").purchaseStatus);
        assertEquals(10, PublicationStore.findByCode("grammar").purchaseStatus);
    }

    @Test
    public void rowOfAPublicationNotInstalledShowsItsLongDescription() throws Exception {
        PublicationListActivity activity = openLibrary();
        // Status 0 marks grammar as not installed, which is the case where a row click opens the
        // long description instead of the reader.
        assertEquals(0, PublicationStore.findByCode("grammar").downloadStatus);
        ListView list = list(activity);
        // Row 1 is grammar; no row view is passed, only the position and the id.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PublicationLongDescriptionActivity.class.getName(), started.getComponent().getClassName());
        // The whole Publication travels as the serializable pubentity extra, not just its code.
        assertEquals("grammar", ((Publication) started.getSerializableExtra("pubentity")).code);
    }

    @Test
    public void rowOfAnInstalledPublicationOpensTheReaderAtThePageLastRead() throws Exception {
        // Written to the pub.elt preferences before the list opens, so the saved page is already
        // there when the row is clicked.
        app.getSharedPreferences("pub.elt", 0).edit().putString("current_page", "p3").commit();
        PublicationListActivity activity = openLibrary();
        list(activity).performItemClick(null, 0, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("elt", started.getStringExtra("fs_publication_code"));
        assertEquals("p3", started.getStringExtra("page_id"));
    }

    @Test
    public void updateDownloadsFromTheServerAndUnpacksTheModule() throws Exception {
        PublicationListActivity activity = openLibrary();
        Publication elt = PublicationStore.findByCode("elt");
        // Version 0 with status 5 makes elt look outdated, so the row action takes the update
        // path.
        elt.version = 0;
        elt.downloadStatus = 5;
        PublicationStore.update(elt);

        activity.onPublicationAction("elt");
        // Status 8 must be set at once, before any download completes.
        assertEquals(8, PublicationStore.findByCode("elt").downloadStatus);
        // Polls until completeAll gives a non-zero result, for up to 100 rounds, since the request
        // may not be queued yet on the first call.
        for (int i = 0; i < 100 && DownloadManagerHost.completeAll(app) == 0; i++) {
            ReaderTest.settle(1);
        }
        // Unpacking follows the download; status 3 with version 1 is the end state that the
        // assertions below expect.
        for (int i = 0; i < 100 && PublicationStore.findByCode("elt").downloadStatus != 3; i++) {
            ReaderTest.settle(1);
        }
        assertEquals(3, PublicationStore.findByCode("elt").downloadStatus);
        assertEquals(1, PublicationStore.findByCode("elt").version);
        // The unpacked files go under ModuleAssets' devel directory, in a folder named after the
        // publication code.
        assertTrue(new File(ModuleAssets.getDevelDirectory(), "elt/manifest.xml").isFile());
        assertTrue(new File(ModuleAssets.getDevelDirectory(), "elt/c1/p1.html").isFile());
    }

    @Test
    public void billingWithoutPlaysServiceSaysWhy() throws Exception {
        // With the billing permission granted but no billing service on the Robolectric device,
        // opening the list must show this toast.
        shadowOf(app).grantPermissions("com.android.vending.BILLING");
        openLibrary();
        assertEquals("Purchasing is not possible: Google Play billing is not available on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedDownloadShowsAnErrorAndRestoresTheStatus() throws Exception {
        PublicationListActivity activity = openLibrary();
        activity.onPublicationAction("grammar");
        // Waits up to 100 rounds for the error dialog raised by the refused download.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            ReaderTest.settle(1);
        }
        assertNotNull(ShadowDialog.getLatestDialog());
        // The status goes back to 0 after the failure, so the row again reads as not installed.
        assertEquals(0, PublicationStore.findByCode("grammar").downloadStatus);

        // A server that answers with an empty body: the same error and restored status.
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of -1 means no body, so every request gets status 200 with nothing in
        // it.
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        empty.start();
        ReaderPrefs.setMobapiEndpoint(app, "http://127.0.0.1:" + empty.getAddress().getPort() + "/sp/mobapi/");
        // Clears the first attempt's dialog, so the wait below can only end on a new one.
        ShadowDialog.reset();
        activity.onPublicationAction("grammar");
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            ReaderTest.settle(1);
        }
        // Stopping before the assertions keeps the server from outliving a failed assertion.
        empty.stop(0);
        // With an empty body, nothing follows the message's trailing space.
        assertEquals("Download failed with error response ", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(0, PublicationStore.findByCode("grammar").downloadStatus);
    }

    @Test
    public void badArchivesShowTheUnpackErrorAndBringTheButtonBack() throws Exception {
        // A zip of two entries, cut where the second begins.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("c1/p1.html"));
        out.write("<html>page</html>".getBytes("UTF-8"));
        out.closeEntry();
        // Flushing after closeEntry pushes all of the first entry's bytes into the buffer, so
        // firstEnd marks where the second entry's header begins.
        out.flush();
        int firstEnd = zip.size();
        out.putNextEntry(new ZipEntry("manifest.xml"));
        out.write("<module/>".getBytes("UTF-8"));
        out.close();
        // Two bodies are served in turn: an HTML page, which is not a zip at all, and the zip cut
        // at firstEnd, which holds the first entry but neither the second entry nor the central
        // directory.
        byte[][] bodies = {"<html>Server error</html>".getBytes("UTF-8"), Arrays.copyOf(zip.toByteArray(), firstEnd)};

        PublicationListActivity activity = openLibrary();
        for (byte[] body : bodies) {
            // Each round puts elt back to version 0 and status 5, so the action again takes the
            // update path.
            Publication elt = PublicationStore.findByCode("elt");
            elt.version = 0;
            elt.downloadStatus = 5;
            PublicationStore.update(elt);
            ShadowDialog.reset();
            activity.onPublicationAction("elt");
            // The body is passed to completeAll, so each round's download carries one of the bad
            // archives.
            for (int i = 0; i < 100 && DownloadManagerHost.completeAll(app, body) == 0; i++) {
                ReaderTest.settle(1);
            }
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                ReaderTest.settle(1);
            }
            assertEquals(app.getString(R.string.error_unzipping), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
            // After the failed unpack the status returns to 5, the outdated state, and does not
            // become installed.
            assertEquals(5, PublicationStore.findByCode("elt").downloadStatus);
            ReaderTest.settle(5);
            ListView list = list(activity);
            // Row 0 is elt; its action button must show again, labelled as an update, so the user
            // can retry.
            android.widget.Button update = (android.widget.Button) list.getAdapter().getView(0, null, list).findViewById(R.id.publication_button);
            assertEquals(View.VISIBLE, update.getVisibility());
            assertEquals(app.getString(R.string.publication_list_button_label_update), update.getText().toString());
        }
    }

    @Test
    public void resetWipesTheDataAndStartsAgain() throws Exception {
        // A reader open before, in the same process, listens to the preferences that reset clears.
        new ReaderTest().open(false, null);
        PublicationListActivity activity = openLibrary();
        app.getSharedPreferences("pub.elt", 0).edit().putString("current_page", "p3").commit();
        // A leftover elt.zip in the app's external files folder, which reset must delete.
        File download = new File(app.getExternalFilesDir(null), "elt.zip");
        assertTrue(download.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.pub_list_menu_reset);
        ReaderTest.settle(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reset only runs once the confirmation's positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReaderTest.settle(5);
        Intent started = shadowOf(app).getNextStartedActivity();
        // After reset the app starts again at LoginActivity, and the list activity finishes.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertNull(app.getSharedPreferences("pub.elt", 0).getString("current_page", null));
        assertTrue(!download.exists());
        assertTrue(activity.isFinishing());
    }
}
