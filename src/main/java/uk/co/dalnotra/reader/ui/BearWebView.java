/*
 * A WebView for reader pages that enables JavaScript and file access between file URLs, and
 * installs link and console clients with asset URLs. It keeps the page's grade stylesheet in step
 * with the "grade-offset" preference by loading a javascript: URL. Outside edit mode it registers
 * as a listener on the "reader" preferences, and it unregisters in destroy. After destroy, loadUrl
 * ignores every call, including those from the listener and dispatchBearEvent.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebSettings;
import android.webkit.WebView;

import uk.co.dalnotra.reader.core.GradeOffsetState;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.download.DefaultDownloadPolicy;
import uk.co.dalnotra.reader.download.DownloadPolicy;
import uk.co.dalnotra.reader.util.ModuleAssets;
import uk.co.dalnotra.reader.util.ReaderPrefs;

public class BearWebView extends WebView implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final DownloadPolicy downloadPolicy = new DefaultDownloadPolicy();
    /**
     * The $ is replaced with the current grade offset; e.g. offset 2 points the grizzly-grade link
     * at ../assets/grade_offset2.css.
     */
    private static String sChangeGradeOffsetScript = "javascript:document.getElementById('grizzly-grade').setAttribute('href', '../assets/grade_offset$.css')";
    LinkListener linkFollowedListener = null;
    private boolean mDestroyed = false;

    public BearWebView(Context context) {
        super(context);
        configureWebView();
    }

    public BearWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configureWebView();
    }

    /**
     * The context must be a PublicationActivity, or the cast below throws ClassCastException.
     */
    private void configureWebView() {
        setWebChromeClient(new ConsoleLogChromeClient(this));
        ((PublicationActivity) getContext()).getAssetSource();
        String gradeCssUrl = ModuleAssets.assetFileUrl("assets/grade_default.css");
        String polarJsUrl = ModuleAssets.assetFileUrl("../js/polar.js");
        setWebViewClient(new BearLinkClient(this, gradeCssUrl, polarJsUrl));
        WebSettings settings = getSettings();
        // In the layout editor the settings, cache clearing and preference registration are all
        // skipped.
        if (!isInEditMode()) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setJavaScriptEnabled(true);
            // setAllowFileAccessFromFileURLs exists only from API 16.
            if (Build.VERSION.SDK_INT >= 16) {
                settings.setAllowFileAccessFromFileURLs(true);
            }
            // Drops the cache, disk files included, when GradeOffsetState reports a pending offset
            // change.
            if (GradeOffsetState.consumeOffsetChange()) {
                clearCache(true);
            }
            getContext().getSharedPreferences("reader", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Hands a link or event id, such as "audio-finished", to the page as a bear- event.
     */
    public final void dispatchBearEvent(String eventName) {
        loadUrl("javascript:var _evt=document.createEvent('Event');_evt.initEvent('bear-" + eventName + "',false,false);document.dispatchEvent(_evt)");
    }

    @Override
    public void destroy() {
        // Unregistered before the flag is set and the WebView is destroyed, so no preference
        // change reaches a destroyed view.
        getContext().getSharedPreferences("reader", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        this.mDestroyed = true;
        super.destroy();
    }

    @Override
    public void loadUrl(String url) {
        // Guards every load, javascript: URLs included, so calls that arrive after destroy do
        // nothing.
        if (!this.mDestroyed) {
            super.loadUrl(url);
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return super.onCheckIsTextEditor();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        new StringBuilder("webview requested editor flags ").append(Integer.toHexString(editorInfo.inputType));
        // The number-class bit is also set for phone input. editorInfo is read after this
        // returns, so the change applies.
        if ((editorInfo.inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER) {
            // Adds the signed and decimal flags so a numeric keyboard offers minus and decimal
            // keys.
            editorInfo.inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        return connection;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other preference keys are ignored.
        if ("grade-offset".equals(key)) {
            loadUrl(sChangeGradeOffsetScript.replace("$", "" + ReaderPrefs.getGradeOffset(sharedPreferences, getContext())));
        }
    }

    public void setOnBearLinkFollowedListener(LinkListener linkListener) {
        this.linkFollowedListener = linkListener;
    }
}
