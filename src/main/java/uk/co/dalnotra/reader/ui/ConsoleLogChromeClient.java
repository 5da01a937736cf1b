package uk.co.dalnotra.reader.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class ConsoleLogChromeClient extends WebChromeClient {
    final BearWebView webView;

    ConsoleLogChromeClient(BearWebView bearwebview) {
    	super();
        webView = bearwebview;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consolemessage) {
        // The message text is assembled but not passed on anywhere.
        StringBuilder stringbuilder = new StringBuilder();
        StringBuilder stringbuilder1 = stringbuilder.append(consolemessage.message()).append(" -- ");
        String s = consolemessage.sourceId();
        stringbuilder1.append(s).append(" line ").append(consolemessage.lineNumber());
        return true;
    }
}
