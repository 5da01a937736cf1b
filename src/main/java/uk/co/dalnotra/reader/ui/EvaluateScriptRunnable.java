/*
 * Runs a JavaScript snippet in the owner's web view by loading it as a javascript: URL.
 * PageWebViewCallback posts it to the UI thread.
 */
package uk.co.dalnotra.reader.ui;

final class EvaluateScriptRunnable implements Runnable {
    final PageWebViewCallback owner;
    final String script;

    EvaluateScriptRunnable(PageWebViewCallback owner, String script) {
        this.owner = owner;
        this.script = script;
    }

    @Override
    public final void run() {
        owner.webView.loadUrl((new StringBuilder("javascript:")).append(script).toString());
    }
}
