/*
 * ReaderHost implementation tied to one web view and the pager adapter. Twelve of its host methods
 * have empty bodies, and getState and getRecordingController return null. Two methods do real
 * work. Self-evaluation ratings are stored against the adapter's current chapter and then synced
 * for the whole publication. Scripts for the page are handed to the adapter's callbacks to run on
 * the UI thread.
 */
package uk.co.dalnotra.reader.ui;

import android.webkit.WebView;

import uk.co.dalnotra.reader.core.PageNotFoundException;
import uk.co.dalnotra.reader.core.ReaderHost;
import uk.co.dalnotra.reader.core.RecordingController;
import uk.co.dalnotra.reader.database.SelfEvaluationStore;

final class PageWebViewCallback implements ReaderHost {
    final PagesPagerAdapter adapter;
    WebView webView;

    public PageWebViewCallback(PagesPagerAdapter adapter, WebView webView) {
        this.adapter = adapter;
        this.webView = webView;
    }

    @Override
    public final void cancelAudio() {
    }

    @Override
    public final void closeBlob() {
    }

    @Override
    public final String getState() {
        return null;
    }

    @Override
    public final RecordingController getRecordingController() {
        return null;
    }

    @Override
    public final void hideButton(String id) {
    }

    @Override
    public final void markTaskDone() {
    }

    @Override
    public final void playAudioFile(String fileName) {
    }

    @Override
    public final void recordAssessment(int numQuestions, int numRight) {
    }

    /**
     * The chapter is looked up by currentChapterId. If no chapter matches, PageNotFoundException drops
     * the rating silently. The rating is saved before syncSelfEvaluations runs.
     */
    @Override
    public final void recordSelfEvaluation(int statementNumber, int rating) {
        try {
            // currentChapterId is whatever PagesFragment or its page-change listener last set, so
            // the rating goes to the chapter of the page selected when the rating arrives.
            SelfEvaluationStore.saveRating(adapter.host, adapter.publication.getChapterById(adapter.currentChapterId), statementNumber, rating);
            SelfEvaluationStore.syncSelfEvaluations(adapter.publication);
        } catch (PageNotFoundException e) {
        }
    }

    @Override
    public final void restartBlob() {
    }

    /**
     * Web view calls belong on the UI thread, so the script goes through
     * callbacks.runOnUiThread instead of running here.
     */
    @Override
    public final void runScript(String js) {
        // The script is captured now but runs later. If the adapter holds NoOpPagesCallbacks, the
        // runnable is dropped and the script never runs.
        adapter.callbacks.runOnUiThread(new EvaluateScriptRunnable(this, js));
    }

    @Override
    public final void saveState(String json) {
    }

    @Override
    public final void setCurrentPosition(int position) {
    }

    @Override
    public final void setPositionCount(int positionCount) {
    }

    @Override
    public final void showButton(String id) {
    }

    @Override
    public final void showCaption(String caption) {
    }
}
