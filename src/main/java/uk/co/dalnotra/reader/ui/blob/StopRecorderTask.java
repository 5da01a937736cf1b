/*
 * Stops the activity's voice recorder and saves the recording when run, posted by stopRecording.
 */
package uk.co.dalnotra.reader.ui.blob;

final class StopRecorderTask implements Runnable {
    final HtmlRecordingController bridge;

    StopRecorderTask(HtmlRecordingController bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        this.bridge.activity.audioController.recorder.stopAndSave();
    }
}
