package uk.co.dalnotra.reader.ui.blob;

import uk.co.dalnotra.reader.core.ReaderHost;
import uk.co.dalnotra.reader.core.RecordingController;

/**
 * ReaderHost for the HTML blob page. Each call that touches views, audio or the activity lifecycle
 * is wrapped in a small Runnable and posted with runOnUiThread, while score, self-evaluation, task
 * and state calls act directly. The page's state string lives in the activity's polarState:
 * saveState writes it, getState reads it and restartBlob clears it.
 */
final class HtmlJsBridge implements ReaderHost {
    private HtmlRecordingController recordingController;
    final BlobHtmlActivity activity;

    HtmlJsBridge(BlobHtmlActivity activity) {
        this.activity = activity;
    }

    public final void cancelAudio() {
        this.activity.runOnUiThread(new StopAudioRunnable(this));
    }

    public final void closeBlob() {
        this.activity.runOnUiThread(new FinishWithResultRunnable(this));
    }

    public final String getState() {
        return this.activity.polarState;
    }

    public final RecordingController getRecordingController() {
        // Created on the first request and reused, so every caller shares one controller.
        if(this.recordingController == null) {
            this.recordingController = new HtmlRecordingController(this.activity, (byte) 0);
        }

        return this.recordingController;
    }

    public final void hideButton(String id) {
        this.activity.runOnUiThread(new HideViewTask(this, id));
    }

    public final void markTaskDone() {
        this.activity.markTaskDone();
    }

    public final void playAudioFile(String assetFileName) {
        this.activity.runOnUiThread(new PlayAudioRunnable(this, assetFileName));
    }

    /**
     * numRight is the score, out of numQuestions.
     */
    public final void recordAssessment(int numQuestions, int numRight) {
        // recordScore takes the score first, so recordAssessment(10, 7) records 7 out of 10.
        this.activity.recordScore(numRight, numQuestions);
    }

    public final void recordSelfEvaluation(int objective, int rating) {
        this.activity.trackResult(objective, rating);
    }

    public final void restartBlob() {
        this.activity.runOnUiThread(new RecreateRunnable(this));
    }

    public final void runScript(String scriptSnippet) {
        this.activity.runOnUiThread(new RunScriptTask(this, scriptSnippet));
    }

    public final void saveState(String newState) {
        // Stored without switching threads; RecreateRunnable sets it back to null.
        this.activity.polarState = newState;
    }

    public final void setCurrentPosition(int index) {
        this.activity.runOnUiThread(new SelectPositionTask(this, index));
    }

    public final void setPositionCount(int count) {
        this.activity.runOnUiThread(new SetPositionCountTask(this, count));
    }

    public final void showButton(String id) {
        this.activity.runOnUiThread(new ShowTaggedViewRunnable(this, id));
    }

    public final void showCaption(String caption) {
        this.activity.runOnUiThread(new SetTextRunnable(this, caption));
    }
}
