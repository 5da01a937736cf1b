/*
 * Implements the recording interface for the HTML blob activity by posting each start, stop,
 * cancel and play request to the UI thread as a task, whichever thread calls it.
 */
package uk.co.dalnotra.reader.ui.blob;

import uk.co.dalnotra.reader.audio.VoiceRecorder;
import uk.co.dalnotra.reader.core.RecordingController;

final class HtmlRecordingController implements RecordingController {
    final BlobHtmlActivity activity;

    private HtmlRecordingController(BlobHtmlActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only tells this constructor apart from the private one.
     */
    HtmlRecordingController(BlobHtmlActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void stopRecording() {
        this.activity.runOnUiThread(new StopRecorderTask(this));
    }

    @Override
    public final void startRecording(String recordingName) {
        this.activity.runOnUiThread(new StartRecordingTask(this, recordingName));
    }

    @Override
    public final void cancelRecording() {
        this.activity.runOnUiThread(new ResetRecorderTask(this));
    }

    @Override
    public final boolean isRecordingAvailable(String name) {
        // Unlike the other methods, this check runs at once on the calling thread against the
        // module's recordings directory.
        return VoiceRecorder.recordingExists(this.activity.getAssetSource().getRecordingsDir(), name);
    }

    @Override
    public final void playRecording(String recordingName) {
        this.activity.runOnUiThread(new PlayRecordingTask(this, recordingName));
    }
}
