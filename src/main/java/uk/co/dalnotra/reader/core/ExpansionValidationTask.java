/*
 * Runs the expansion-file check off the UI thread and moves the login screen's panels, status text
 * and action button through three states: verifying, complete and failed. onPreExecute sets up the
 * verifying state with a cancel listener. doInBackground returns the Boolean from runValidation,
 * and onProgressUpdate forwards each DownloadProgressInfo to activity.onDownloadProgress.
 * onPostExecute picks the complete state (reload listener) or the failed state (retry listener)
 * from that Boolean. Between chunks, the worker thread reads activity.destroyed so it can stop
 * early.
 */
package uk.co.dalnotra.reader.core;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.CRC32;

import uk.co.dalnotra.elt.R;

/**
 * Background check that every expansion file listed in LoginActivity.expansionFiles exists and that
 * each zip entry's CRC-32 matches. Progress is reported to the activity while the entries are read.
 */
final class ExpansionValidationTask extends AsyncTask
{
    /**
     * The activity whose views the callbacks update; the click listeners reach it through this
     * field.
     */
    final LoginActivity activity;

    ExpansionValidationTask(LoginActivity loginActivity)
    {
        super();
        activity = loginActivity;
    }

    /**
     * Files are checked in list order, and checking stops at the first failure. Returns false for
     * a missing file, an unreadable zip, a short entry or a CRC mismatch. Returns true when every
     * file passes, or when the activity is destroyed partway through.
     */
    private Boolean runValidation()
    {
        for(final Iterator iterator = LoginActivity.expansionFiles.iterator(); iterator.hasNext();) {
            final ExpansionFile file = (ExpansionFile) iterator.next();
            final String expFileName = Helpers.getExpansionAPKFileName(activity, file.isMain, file.fileVersion);
            // The library check compares the file on disk with fileSize; passing false means a
            // mismatched file is left in place.
            if(!Helpers.doesFileExist(activity, expFileName, file.fileSize, false)) {
                return Boolean.valueOf(false);
            }
            // Turns the bare expansion file name into the full path that ZipResourceFile opens.
            final String zipFileName = Helpers.generateSaveFileName(activity, expFileName);
            // One 256 KiB buffer per file, reused for every chunk of every entry in that file.
            final byte buffer[] = new byte[0x40000];

            try {
                final ZipResourceFile zipfile = new ZipResourceFile(zipFileName);
                final ZipResourceFile.ZipEntryRO entries[] = zipfile.getAllEntries();
                // Total work is the sum of uncompressed entry lengths. It counts down as chunks are
                // read, for the progress bar and time estimate.
                long remaining = 0L;
                for (ZipResourceFile.ZipEntryRO entry : entries) {
                    remaining += entry.mUncompressedLength;
                }

                float averageSpeed = 0.0F;
                // The total is fixed here. Entries skipped below for having no CRC still count in
                // it, so in that case progress ends short of the total.
                final long total = remaining;
                for(final ZipResourceFile.ZipEntryRO entry: entries) {
                    // entries without a CRC cannot be validated
                    if(-1L != entry.mCRC32) {
                        long entryRemaining = entry.mUncompressedLength;
                        final CRC32 crc32 = new CRC32();

                        DataInputStream dataInputStream = null;
                        try {
                            dataInputStream = new DataInputStream(zipfile.getInputStream(entry.mFileName));

                            long uptimeMillis = SystemClock.uptimeMillis();
                            int len;
                            // Reads the entry in chunks of at most 0x40000 bytes. For example, a
                            // 600,000-byte entry is read as 262,144, then 262,144, then 75,712
                            // bytes.
                            for (; entryRemaining > 0L; entryRemaining -= len) {
                                float speed;
                                if (entryRemaining > 0x40000L) {
                                    len = (int) 0x40000L;
                                } else {
                                    len = (int) entryRemaining;
                                }
                                // readFully throws EOFException if the entry stream ends before
                                // len bytes. The outer IOException handler then returns false.
                                dataInputStream.readFully(buffer, 0, len);
                                crc32.update(buffer, 0, len);
                                final long uptimeMillisBase = SystemClock.uptimeMillis();
                                final long delta = uptimeMillisBase - uptimeMillis;
                                remaining -= len;

                                // Speed is in bytes per millisecond. When no time has passed,
                                // nothing is divided or published for this chunk.
                                if (delta > 0L) {
                                    speed = (float) len / (float) delta;
                                    // The first non-zero reading is used as measured. After that,
                                    // for example, an average of 100 and a reading of 200 give
                                    // 0.995*100 + 0.005*200 = 100.5.
                                    if (0.0F != averageSpeed) {
                                        // smooth the measured speed
                                        speed = 0.995F * averageSpeed + 0.005F * speed;
                                    }
                                    // The ETA is in milliseconds; for example, 1,005,000 bytes
                                    // left at 100.5 bytes/ms gives 10,000 ms.
                                    final long etaMillis = (long) ((float) remaining / speed);
                                    publishProgress(new DownloadProgressInfo[]{
                                            new DownloadProgressInfo(total, total - remaining, etaMillis, speed)
                                    });
                                    averageSpeed = speed;
                                }
                                // Checked after every chunk. Returning true here still leads
                                // onPostExecute into its success branch.
                                if (activity.destroyed) {
                                    return Boolean.valueOf(true);
                                }

                                // Resets the timer base so that the next delta covers only the
                                // next chunk.
                                uptimeMillis = uptimeMillisBase;
                            }

                            // CRC32.getValue returns the unsigned 32-bit sum in a long, which is
                            // compared directly with the entry's stored CRC.
                            if (crc32.getValue() != entry.mCRC32) {
                                new StringBuilder("CRC does not match for entry: ").append(entry.mFileName);
                                new StringBuilder("In file: ").append(entry.mZipFileName);
                                return Boolean.valueOf(false);
                            }
                        } finally
                        {
                            // Closing in finally releases the entry stream on the early return for
                            // a destroyed activity and on any IOException.
                            if (dataInputStream != null)
                                dataInputStream.close();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return Boolean.valueOf(false);
            }
        }

        return Boolean.valueOf(true);
    }

    protected final Object doInBackground(Object aobj[])
    {
        return runValidation();
    }

    /**
     * Runs on the UI thread. Both branches show the primary panel and hide the secondary one; only
     * the status text and the button listener and label differ.
     */
    protected final void onPostExecute(Object obj)
    {
        Boolean valid = (Boolean)obj;
        if (valid)
        {
            activity.primaryPanel.setVisibility(View.VISIBLE);
            activity.secondaryPanel.setVisibility(View.GONE);
            activity.statusText.setText(R.string.text_validation_complete);
            activity.actionButton.setOnClickListener(new ReloadOnClickListener(this));
            activity.actionButton.setText(android.R.string.ok);
        } else
        {
            activity.primaryPanel.setVisibility(View.VISIBLE);
            activity.secondaryPanel.setVisibility(View.GONE);
            activity.statusText.setText(R.string.text_validation_failed);
            activity.actionButton.setOnClickListener(new RetryOnClickListener(this));
            activity.actionButton.setText(android.R.string.cancel);
        }
        super.onPostExecute(valid);
    }

    /**
     * Runs on the UI thread before doInBackground. The cancel listener stays installed until
     * onPostExecute replaces it.
     */
    protected final void onPreExecute()
    {
        activity.primaryPanel.setVisibility(View.VISIBLE);
        activity.secondaryPanel.setVisibility(View.GONE);
        activity.statusText.setText(R.string.text_verifying_download);
        activity.actionButton.setOnClickListener(new CancelValidationListener(this));
        activity.actionButton.setText(R.string.text_button_cancel_verify);
        super.onPreExecute();
    }

    protected final void onProgressUpdate(Object aobj[])
    {
        // Each publishProgress call passes a one-element array, so only element zero is read.
        activity.onDownloadProgress(((DownloadProgressInfo[])aobj)[0]);
        super.onProgressUpdate(aobj);
    }
}
