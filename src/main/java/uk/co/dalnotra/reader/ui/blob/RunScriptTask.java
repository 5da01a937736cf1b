/*
 * Runs a script in the activity's WebView by loading it as a javascript: URL, when posted to the
 * UI thread.
 */
package uk.co.dalnotra.reader.ui.blob;

final class RunScriptTask implements Runnable {
    final HtmlJsBridge host;
    final String script;

    RunScriptTask(HtmlJsBridge host, String script) {
        this.host = host;
        this.script = script;
    }

    @Override
    public final void run() {
        this.host.activity.webView.loadUrl("javascript:" + this.script);
    }
}
