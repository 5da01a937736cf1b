/*
 * Builds recording file paths and tears down a MediaRecorder session. Recording counts as active
 * while mediaRecorder is set. stopAndSave stops the recorder and renames tempFile to outputFile,
 * while cancel deletes tempFile instead. Both go through releaseRecorder, which clears all session
 * state and tells the controller's recording callback. The recorder's error and info callbacks
 * lead into cancel and stopAndSave.
 */
package uk.co.dalnotra.reader.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.widget.Toast;

import java.io.File;

/**
 * Class to record a user's vocal input.
 * Managed by the AudioController.
 */
public final class VoiceRecorder
        implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    private Context context;
    public MediaRecorder mediaRecorder;
    public File tempFile;
    public File outputFile;
    public AudioController controller;

    public VoiceRecorder (Context context, AudioController controller) {
        super();
        this.controller = controller;
        this.context = context.getApplicationContext();
    }

    /**
     * The file is name plus ".m4a" inside base, e.g. "intro" gives base/intro.m4a.
     */
    public static File getRecordingFile (File base, String name) {
        return createFile(base, name, ".m4a");
    }

    /**
     * The extension is joined without adding a dot, so it must carry its own: for example "a" with
     * ".wav" gives base/a.wav.
     */
    public static File createFile (File base, String name, String ext) {
        return new File(base, name + ext);
    }

    /**
     * This checks the same path getRecordingFile builds, so both must keep the same ".m4a"
     * extension.
     */
    public static boolean recordingExists (File base, String name) {
        return createFile(base, name, ".m4a").exists();
    }

    // shared error message handler
    public final void showToast (String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public final boolean isRecording () {
        return mediaRecorder != null;
    }

    /**
     * This needs a non-null mediaRecorder, which is why every caller checks isRecording first. The
     * file fields are cleared before the callback is notified.
     */
    private void releaseRecorder () {
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        tempFile = null;
        outputFile = null;
        controller.clearRecording();
    }

    public final void stopAndSave () {
        if (isRecording()) {
            try {
                mediaRecorder.stop();
            }
            catch (RuntimeException e) {
                showToast("Nothing was recorded");
                cancel();
                return;
            }
            // The files are copied to locals because releaseRecorder nulls both fields before the
            // rename below needs them.
            File recordedFile = tempFile;
            File savedFile = outputFile;
            releaseRecorder();
            if (!recordedFile.exists()) showToast("Recorded file has been lost");
            else if (!recordedFile.renameTo(savedFile)) showToast("Finalising the recording failed");
        }
    }

    public final void cancel () {
        if (isRecording()) {
            // This copy survives releaseRecorder nulling the field, so the temp file can still be
            // deleted.
            File tempFile = this.tempFile;
            releaseRecorder();
            if (tempFile.exists()) tempFile.delete();
        }
    }

    // error callback for the MediaRecorder
    @Override
    public final void onError (MediaRecorder mr, int what, int extra) {
        showToast("Error from recorder: " + what + " / " + extra);
        cancel();
    }

    // callback which watches for the max duration or max file size flags
    @Override
    public final void onInfo (MediaRecorder mr, int what, int extra) {
        // Reaching a size or duration limit keeps what was recorded rather than discarding it.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
            || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopAndSave();
        }
    }
}
