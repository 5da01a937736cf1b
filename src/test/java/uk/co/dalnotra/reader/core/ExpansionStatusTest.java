/*
 * Drives LoginActivity's downloader client callbacks directly and checks the views that each state
 * and progress report leaves. One test walks states 4, 8 and 19, plus a progress report, through a
 * single activity. The other writes a real stored-entry zip at the expansion file path and
 * registers it in the static LoginActivity.expansionFiles list. It then reports state 5 so the
 * activity validates that zip, once intact and once damaged. Because that list is static and
 * shared by every test in the process, the @After hook empties it.
 */
package uk.co.dalnotra.reader.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.dalnotra.elt.R;

/**
 * The test plays the Play downloader's part: it calls the client callbacks of the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionStatusTest {
    @After
    public void clearSessions() {
        // Without this, the ExpansionFile that writeExpansionZip adds would still be registered
        // when the next test builds a LoginActivity.
        LoginActivity.expansionFiles.clear();
    }

    @Test
    public void runningAndPausedStatesUpdateTheViews() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onDownloadStateChanged(4);
        assertEquals("Downloading resources", activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.primaryPanel.getVisibility());
        assertEquals("Pause", activity.actionButton.getText().toString());

        // A total of 1000 with 500 done is half, which the percent view must show as 50%; the
        // other two arguments are not asserted.
        activity.onDownloadProgress(new DownloadProgressInfo(1000, 500, 60000, 2.0f));
        assertEquals("50%", ((TextView) activity.findViewById(R.id.download_percent_text)).getText().toString());

        // State 8 swaps the panels: the primary one goes, the secondary one with the Wi-Fi hint
        // shows, and the button turns to Resume.
        activity.onDownloadStateChanged(8);
        assertEquals("Resume", activity.actionButton.getText().toString());
        assertEquals(View.GONE, activity.primaryPanel.getVisibility());
        assertEquals(View.VISIBLE, activity.secondaryPanel.getVisibility());
        assertShown(activity.statusText, "Download paused because wifi is disabled");
        assertShown(((ViewGroup) activity.secondaryPanel).getChildAt(0),
                "The download goes on when this device is connected to Wi-Fi.");

        // A later state must hide the secondary panel again, so a failure does not leave the Wi-Fi
        // hint on screen.
        activity.onDownloadStateChanged(19);
        assertEquals(View.GONE, activity.secondaryPanel.getVisibility());
        assertShown(activity.statusText, "Download failed");
    }

    /**
     * Checks the text, then walks up from the view to the first parent that is not a View,
     * requiring each one to be VISIBLE, since a visible view inside a gone panel is still not
     * shown.
     */
    private static void assertShown(View view, String text) {
        assertEquals(text, ((TextView) view).getText().toString());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
    }

    @Test
    public void completedStateChecksEveryExpansionZip() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        File zip = writeExpansionZip(activity);
        assertEquals("Validation complete", validate(activity));

        // Damage one byte of the stored entry's data: its CRC no longer matches.
        RandomAccessFile file = new RandomAccessFile(zip, "rw");
        // The local header is 30 bytes plus the 5-byte name a.txt, so the stored data starts at
        // offset 35 and offset 40 is its sixth byte.
        file.seek(40);
        int b = file.read();
        file.seek(40);
        // XOR with 0xff flips all eight bits, so the byte is certain to differ while the file
        // length stays the same.
        file.write(b ^ 0xff);
        file.close();
        // A fresh activity runs the check again; the ExpansionFile entry added earlier is still
        // registered, now pointing at the damaged file.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Validation failed", validate(activity));
    }

    private static String validate(LoginActivity activity) throws InterruptedException {
        // State 5 starts the check. The loop polls up to 200 times, 50 ms apart (about 10 s), and
        // idles the main looper each round so posted UI updates run, until the status no longer
        // starts with Verifying.
        activity.onDownloadStateChanged(5);
        for (int i = 0; i < 200 && activity.statusText.getText().toString().startsWith("Verifying"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.statusText.getText().toString();
    }

    private static File writeExpansionZip(LoginActivity activity) throws Exception {
        // Builds the path with the downloader helpers for the main file, version 1, which are the
        // same values the registered ExpansionFile carries below.
        File zip = new File(Helpers.generateSaveFileName(activity, Helpers.getExpansionAPKFileName(activity, true, 1)));
        zip.getParentFile().mkdirs();
        byte[] data = "expansion file contents, stored without compression".getBytes("UTF-8");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        ZipEntry entry = new ZipEntry("a.txt");
        // A STORED entry must have its size and CRC set before putNextEntry, or ZipOutputStream
        // throws; storing without compression also keeps the data at a fixed offset for the damage
        // step.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
        out.close();
        ExpansionFile state = new ExpansionFile();
        state.isMain = true;
        state.fileVersion = 1;
        // The recorded size is the finished zip's length, which the byte flip leaves unchanged, so
        // only a check of the contents can catch the damage.
        state.fileSize = zip.length();
        LoginActivity.expansionFiles.add(state);
        return zip;
    }
}
