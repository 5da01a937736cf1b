package uk.co.dalnotra.reader.ui.blob;

import uk.co.dalnotra.reader.audio.PlaybackListener;
import uk.co.dalnotra.reader.audio.RecordingCallback;

/**
 * Forwards audio playback and recording callbacks to the HTML blob's web view as named events.
 * Recording and error events are skipped once the activity is finishing or closed.
 */
final class HtmlAudioListener implements PlaybackListener, RecordingCallback {
    final BlobHtmlActivity activity;

    HtmlAudioListener(BlobHtmlActivity activity) {
        this.activity = activity;
    }

    public final void onRecordingFinished() {
        if (this.activity.isFinishing()) return;
        if (activity.isClosed) return;
        if (activity.webView == null) {
            return;
        }
        activity.webView.dispatchBearEvent("recording-finished");
    }

    /**
     * Dispatched without any state check on the activity.
     */
    public final void onPlaybackComplete() {
        activity.webView.dispatchBearEvent("audio-finished");
    }

    public final void onPlaybackError() {
        if (this.activity.isFinishing()) return;
        if (activity.isClosed) return;
        activity.webView.dispatchBearEvent("audio-interrupted");
    }
}
