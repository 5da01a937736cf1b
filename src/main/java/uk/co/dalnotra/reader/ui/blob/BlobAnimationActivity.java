/*
 * Shows a blob's animation in a WebView, scaled so the whole animation fits inside the view.
 * fitAndLoadContent takes the scale from the WebView's measured size, so it gives a usable result
 * only after the view has been laid out. onCreate registers a global-layout listener for this and
 * wires an optional restart button.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageButton;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.util.ModuleAssets;

public class BlobAnimationActivity extends BlobActivity {
	WebView webView;

	void fitAndLoadContent() {
		float viewWidth = this.webView.getWidth();
		float viewHeight = this.webView.getHeight();
		int contentWidth = this.blob.animation.width;
		int contentHeight = this.blob.animation.height;
		// Scale by whichever side has to shrink more so the whole animation fits.
		float scale = contentWidth * viewHeight > contentHeight * viewWidth ? viewWidth / contentWidth : viewHeight / contentHeight;
		// setInitialScale takes a percentage. Example: a 400x300 animation in a 200x300 view gives
		// 120000 > 60000, so scale = 200/400 = 0.5 and the initial scale is 50.
		this.webView.setInitialScale(Math.round(scale * 100.0F));
		WebView view = this.webView;
		this.getAssetSource();
		view.loadUrl(ModuleAssets.assetFileUrl(this.blob.getPath()));
	}

	@Override
	public final boolean isOrientationFixed() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.webView = (WebView)findViewById(R.id.blob_html_webview);
		
		ViewTreeObserver vtOuterScroll = this.webView.getViewTreeObserver();
		vtOuterScroll.addOnGlobalLayoutListener(new AnimationLayoutListener(this));
		
		findViewById(R.id.blob_btn_close).setOnClickListener(this);
		
		ImageButton restartButton = (ImageButton)findViewById(R.id.blob_btn_restart);
		// Not every layout has a restart button; it is shown only when present.
		if (restartButton != null) {
			restartButton.setVisibility(View.VISIBLE);
			restartButton.setOnClickListener(new AnimationReloadClickListener(this));
		}
	}
}
