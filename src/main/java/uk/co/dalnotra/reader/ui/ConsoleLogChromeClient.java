/*
 * WebChromeClient for a BearWebView. Its console hook formats each message with its source and
 * line, then returns true, which tells the WebView the message was handled.
 */
package uk.co.dalnotra.reader.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleLogChromeClient extends WebChromeClient {
    final BearWebView webView;

    ConsoleLogChromeClient(BearWebView webView) {
    	super();
        this.webView = webView;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The message text is assembled but not passed on anywhere.
        new StringBuilder().append(consoleMessage.message()).append(" -- ")
                .append(consoleMessage.sourceId()).append(" line ").append(consoleMessage.lineNumber());
        return true;
    }
}
