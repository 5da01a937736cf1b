/*
 * Shows an HTML blob in a BearWebView, exposing a JavascriptBridge to the page as "polar" and
 * wiring a button bar whose tagged buttons act as links. Audio goes through the shared
 * AudioController; onStop releases it and stops and saves its recorder. Page state in polarState
 * is written under "polar_state" on save and read back in onCreate, and clearState drops it.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.audio.AudioController;
import uk.co.dalnotra.reader.core.JavascriptBridge;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.ui.BearWebView;
import uk.co.dalnotra.reader.util.ModuleAssets;

public class BlobHtmlActivity extends BlobActivity implements View.OnClickListener {
	protected BearWebView webView;
	TextView captionView;
	ViewGroup buttonBar;
	AudioController audioController;
	HtmlAudioListener audioListener;
	String polarState = null;
	boolean isClosed = false;

	/**
	 * Forgets the page state kept for recreation.
	 */
	final void clearState() {
		this.polarState = null;
	}

	/**
	 * Walks the whole view tree under parent depth first. Every view with a tag, other than the
	 * close button, gets the link listener. A ViewGroup is searched and, if it is tagged, also
	 * made clickable itself.
	 */
	private void attachButtonListeners(ViewGroup parent) {
		HtmlLinkClickListener listener = new HtmlLinkClickListener(this);
		
		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			
			if (child instanceof ViewGroup) {
				this.attachButtonListeners((ViewGroup)child);
			}
			
			// The close button is left out because onCreate wires it to this activity's own click
			// handling.
			if (child.getId() != R.id.blob_btn_close && child.getTag() != null) {
				child.setOnClickListener(listener);
			}
		}
	}
	
	@Override
	public final boolean isOrientationFixed() {
		return true;
	}
	
	@Override
	public final void resetLinkHandled() {
		// After the base reset, the page is sent the "closed-blob" event; this is skipped while
		// the view is not yet set.
		super.resetLinkHandled();
		
		if (webView != null) {
			webView.dispatchBearEvent("closed-blob");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			this.polarState = savedInstanceState.getString("polar_state");
		}
		
		this.buttonBar = (ViewGroup)this.findViewById(R.id.blob_button_bar);
		this.captionView = (TextView)this.findViewById(R.id.blob_caption);
		this.webView = (BearWebView)this.findViewById(R.id.blob_html_webview);
		
		// Content tagged USES_VIEWPORT is laid out for a wide viewport.
		if ("USES_VIEWPORT".equals(webView.getTag())) {
			WebSettings webSettings = this.webView.getSettings();
			
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}
		
		this.webView.setOnBearLinkFollowedListener(this);
		
		// One controller is shared across activities: the first one to get here creates it with
		// itself as argument, and later ones reuse it.
		if (AudioController.instance == null) {
			AudioController.instance = new AudioController(this);
		}
		
		this.audioController = AudioController.instance;
		this.audioListener = new HtmlAudioListener(this);
		
		HtmlJsBridge jsBridge = new HtmlJsBridge(this);
		WebView thisWebView = webView;

		Manifest manifest = Manifest.open(this.getAssetSource());
		JavascriptBridge bridge = new JavascriptBridge(jsBridge, thisWebView.getContext(), manifest, this.blob);
		// Registered before loadUrl because a WebView exposes an added interface only to pages
		// loaded after the call.
		thisWebView.addJavascriptInterface(bridge, "polar");
		
		this.getAssetSource();
		String url = ModuleAssets.assetFileUrl(this.blob.getPath());
		this.webView.loadUrl(url);
		
		findViewById(R.id.blob_btn_close).setOnClickListener(this);
		
		this.attachButtonListeners(this.buttonBar);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (this.webView != null) {
			this.webView.destroy();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("polar_state", this.polarState);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		this.audioController.release(null);
		this.audioController.recorder.stopAndSave();
	}
}
