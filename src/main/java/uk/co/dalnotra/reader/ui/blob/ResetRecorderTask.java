/*
 * Cancels the activity's voice recorder when run, posted by cancelRecording.
 */
package uk.co.dalnotra.reader.ui.blob;

final class ResetRecorderTask implements Runnable {
    final HtmlRecordingController bridge;

    ResetRecorderTask(HtmlRecordingController bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        this.bridge.activity.audioController.recorder.cancel();
    }
}
