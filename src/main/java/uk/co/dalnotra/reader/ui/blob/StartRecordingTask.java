/*
 * Clears any recording callback, then builds a MediaRecorder that captures mono AAC from the
 * microphone into a .new temporary file beside the .m4a target. Each failure shows a toast and
 * cancels the recorder, and every exit leaves the activity's audio listener as the recording
 * callback.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import uk.co.dalnotra.reader.audio.AudioController;
import uk.co.dalnotra.reader.audio.VoiceRecorder;
import uk.co.dalnotra.reader.util.ModuleAssets;

/**
 * Starts a new voice recording named recordingName in the module's recordings directory.
 * HtmlRecordingController posts it to the UI thread.
 */
final class StartRecordingTask implements Runnable {
    final HtmlRecordingController bridge;
    final String recordingName;

    StartRecordingTask(HtmlRecordingController bridge, String recordingName) {
        this.bridge = bridge;
        this.recordingName = recordingName;
    }

    @Override
    public final void run() {
        AudioController audioController = this.bridge.activity.audioController;
        ModuleAssets assets = this.bridge.activity.getAssetSource();
        String name = this.recordingName;
        HtmlAudioListener listener = this.bridge.activity.audioListener;
        audioController.release(null);
        // A callback other than this activity's listener is told its recording finished before
        // being cleared; the listener itself is reattached at the end.
        if (audioController.recordingCallback != null) {
            if (audioController.recordingCallback != listener) {
                audioController.recordingCallback.onRecordingFinished();
            }
            audioController.recordingCallback = null;
        }
        audioController.recorder.cancel();
        VoiceRecorder voiceRecorder = audioController.recorder;
        File recordingsDir = assets.getRecordingsDir();
        if (voiceRecorder.isRecording()) {
            voiceRecorder.cancel();
        }
        // The directory is created on demand; if it neither exists nor can be made, the
        // controller's recording is cleared, no recorder is built, and the listener is still
        // attached below.
        if (!recordingsDir.isDirectory() && !recordingsDir.mkdirs()) {
            voiceRecorder.showToast("Unable to create directory for recordings");
            voiceRecorder.controller.clearRecording();
        } else {
            // Audio is written to tempFile; this method only names the .m4a outputFile and writes
            // nothing to it.
            voiceRecorder.mediaRecorder = new MediaRecorder();
            voiceRecorder.tempFile = VoiceRecorder.createFile(recordingsDir, name, ".new");
            voiceRecorder.outputFile = VoiceRecorder.createFile(recordingsDir, name, ".m4a");
            try {
                // MediaRecorder needs this order: source, then output format, then encoder
                // settings and output file, all before prepare and start; out of order it throws
                // IllegalStateException, caught below as a RuntimeException.
                voiceRecorder.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                voiceRecorder.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                // 300000 ms caps a recording at five minutes; reaching it is reported to the info
                // listener.
                voiceRecorder.mediaRecorder.setMaxDuration(300000);
                voiceRecorder.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // 16 kHz mono at 16 kbit/s is 2000 bytes a second, about 600 KB at the five-minute
                // cap.
                voiceRecorder.mediaRecorder.setAudioSamplingRate(16000);
                voiceRecorder.mediaRecorder.setAudioEncodingBitRate(16000);
                voiceRecorder.mediaRecorder.setAudioChannels(1);
                voiceRecorder.mediaRecorder.setOutputFile(voiceRecorder.tempFile.toString());
                voiceRecorder.mediaRecorder.setOnErrorListener(voiceRecorder);
                voiceRecorder.mediaRecorder.setOnInfoListener(voiceRecorder);
            } catch (RuntimeException e) {
                voiceRecorder.showToast("Unable to configure audio recorder: " + e);
                voiceRecorder.cancel();
                audioController.recordingCallback = listener;
                return;
            }
            try {
                voiceRecorder.mediaRecorder.prepare();
            } catch (IOException e) {
                voiceRecorder.showToast("Unable to prepare recording: " + e);
                voiceRecorder.cancel();
                audioController.recordingCallback = listener;
                return;
            }
            // IllegalStateException is caught before RuntimeException, which it extends, so it
            // gets its own message.
            try {
                voiceRecorder.mediaRecorder.start();
            } catch (IllegalStateException e) {
                voiceRecorder.showToast("Unable to start recording (microphone is in use?)");
                e.toString();
                voiceRecorder.cancel();
            } catch (RuntimeException e) {
                voiceRecorder.showToast("Unable to start recording");
                e.toString();
                voiceRecorder.cancel();
            }
        }
        // Reached after success, a failed start or a missing directory, so the listener is
        // attached on those paths as well.
        audioController.recordingCallback = listener;
    }
}
