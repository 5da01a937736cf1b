/*
 * Runs on the UI thread as HtmlRecordingController posts it, and reads the activity's audio
 * controller, asset source and audio listener when it runs, not when it is posted.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

import uk.co.dalnotra.reader.audio.AudioController;
import uk.co.dalnotra.reader.audio.PlaybackListener;
import uk.co.dalnotra.reader.audio.VoiceRecorder;
import uk.co.dalnotra.reader.util.ModuleAssets;

/**
 * Plays the saved recording named recordingName. It first releases current playback and stops any
 * recording in progress with stopAndSave.
 */
final class PlayRecordingTask implements Runnable {
    final HtmlRecordingController bridge;
    final String recordingName;

    PlayRecordingTask(HtmlRecordingController bridge, String recordingName) {
        this.bridge = bridge;
        this.recordingName = recordingName;
    }

    @Override
    public final void run() {
        AudioController audioController = this.bridge.activity.audioController;
        ModuleAssets assets = this.bridge.activity.getAssetSource();
        String name = this.recordingName;
        PlaybackListener listener = this.bridge.activity.audioListener;
        // The old source is released before the new file is opened, so it is let go even when the
        // open fails.
        audioController.release(listener);
        audioController.recorder.stopAndSave();
        File recording = VoiceRecorder.getRecordingFile(assets.getRecordingsDir(), name);
        AssetFileDescriptor fd;
        try {
            // The file is opened through the content resolver as a file URI, which gives the
            // AssetFileDescriptor that loadSource takes.
            fd = audioController.context.getContentResolver().openAssetFileDescriptor(Uri.fromFile(recording), "r");
        } catch (FileNotFoundException e) {
            // A missing file reports a playback error when a listener is set and loads nothing,
            // after the old playback has already been released.
            if (listener != null) {
                listener.onPlaybackError();
            }
            return;
        }
        audioController.loadSource(fd, listener);
    }
}
