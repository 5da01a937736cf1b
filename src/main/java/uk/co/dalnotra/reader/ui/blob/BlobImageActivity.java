/*
 * Shows a blob's image in a WebView with an optional caption, leaving sizing to an
 * ImageLayoutListener registered on the view's global layout.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;

import uk.co.dalnotra.elt.R;

public class BlobImageActivity extends BlobWebActivity implements View.OnClickListener {
	@Override
	public final boolean isOrientationFixed() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no caption, the caption view keeps whatever text the layout gives it.
		if (this.blob.image.caption != null) {
			((TextView)this.findViewById(R.id.blob_caption)).setText(this.blob.image.caption);
		}
		
		this.webView = (WebView)this.findViewById(R.id.blob_html_webview);
		this.findViewById(R.id.blob_btn_close).setOnClickListener(this);
		
		ViewTreeObserver vtOuterScroll = this.webView.getViewTreeObserver();
		vtOuterScroll.addOnGlobalLayoutListener(new ImageLayoutListener(this));		
	}
}
