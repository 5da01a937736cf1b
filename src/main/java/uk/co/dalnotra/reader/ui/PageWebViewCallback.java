package uk.co.dalnotra.reader.ui;

import android.webkit.WebView;

import uk.co.dalnotra.reader.core.PageNotFoundException;
import uk.co.dalnotra.reader.core.ReaderHost;
import uk.co.dalnotra.reader.core.RecordingController;
import uk.co.dalnotra.reader.database.SelfEvaluationStore;

/**
 * ReaderHost for page web views. Only recordSelfEvaluation and runScript act. The other calls
 * return null or do nothing.
 */
final class PageWebViewCallback implements ReaderHost {
    final PagesPagerAdapter adapter;
    WebView webView;

    public PageWebViewCallback(PagesPagerAdapter pagespageradapter, WebView webview) {
        adapter = pagespageradapter;
        webView = webview;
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
    public final void hideButton(String s) {
    }

    @Override
    public final void markTaskDone() {
    }

    @Override
    public final void playAudioFile(String s) {
    }

    @Override
    public final void recordAssessment(int i, int j) {
    }

    /**
     * The chapter is looked up by currentTitle. If no chapter matches, PageNotFoundException drops
     * the rating silently. The rating is saved before syncSelfEvaluations runs.
     */
    @Override
    public final void recordSelfEvaluation(int i, int j) {
        try {
            SelfEvaluationStore.saveRating(adapter.host, adapter.publication.getChapterById(adapter.currentTitle), i, j);
            SelfEvaluationStore.syncSelfEvaluations(adapter.publication);
        } catch (PageNotFoundException pagenotfoundexception) {
        }
    }

    @Override
    public final void restartBlob() {
    }

    /**
     * Web view calls belong on the UI thread, so the script goes through
     * linkListener.runOnUiThread instead of running here.
     */
    @Override
    public final void runScript(String s) {
        adapter.linkListener.runOnUiThread(new EvaluateScriptRunnable(this, s));
    }

    @Override
    public final void saveState(String s) {
    }

    @Override
    public final void setCurrentPosition(int i) {
    }

    @Override
    public final void setPositionCount(int i) {
    }

    @Override
    public final void showButton(String s) {
    }

    @Override
    public final void showCaption(String s) {
    }
}
