/*
 * Shows a question image in a WebView and lets the reader switch to the answer image and back.
 * Switching runs a javascript: URL that sets the page body's class to "aimg" or "qimg", so
 * onCreate enables JavaScript, and the page itself decides what each class shows. Whether the
 * answer is showing is kept in isShowingAnswer and saved under "is_showing_answer" across
 * recreation.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.QuestionImages;

public class BlobAnswerImageActivity extends BlobWebActivity implements View.OnClickListener {
	boolean isShowingAnswer = false;
	private View showAnswerButton;
	private View hideAnswerButton;
	
	/**
	 * Also swaps the two buttons so only the opposite action is offered: showing the answer hides
	 * Show and reveals Hide.
	 */
	private void showAnswer(boolean show) {
		String type = show ? "aimg" : "qimg";
		webView.loadUrl("javascript:document.getElementsByTagName('body')[0].className='" + type + "'");
		
		this.isShowingAnswer = show;
		
		if (show) {
			showAnswerButton.setVisibility(View.GONE);
			hideAnswerButton.setVisibility(View.VISIBLE);
		} else {
			hideAnswerButton.setVisibility(View.GONE);
			showAnswerButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final boolean isOrientationFixed() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.blob_btn_show) {
			showAnswer(true);
		}
		if (id == R.id.blob_btn_hide) {
			showAnswer(false);
		}
		
		// Runs for every click, show and hide included, so the base class still gets the close
		// button.
		super.onClick(v);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.webView = (WebView)findViewById(R.id.blob_html_webview);
		this.webView.getSettings().setJavaScriptEnabled(true);
		
		QuestionImages questionImages = this.blob.questionImages;
		
		if (savedInstanceState != null) {
			this.isShowingAnswer = savedInstanceState.getBoolean("is_showing_answer", this.isShowingAnswer);
		}
		
		this.showAnswerButton = findViewById(R.id.blob_btn_show);
		this.hideAnswerButton = findViewById(R.id.blob_btn_hide);
		
		// Only the button for the other state is made visible here; the other keeps the visibility
		// the layout gives it.
		if (this.isShowingAnswer) {
			this.hideAnswerButton.setVisibility(View.VISIBLE);
		} else {
			this.showAnswerButton.setVisibility(View.VISIBLE);
		}
		
		this.showAnswerButton.setOnClickListener(this);
		this.hideAnswerButton.setOnClickListener(this);
		
		findViewById(R.id.blob_btn_close).setOnClickListener(this);
		
		ViewTreeObserver vtOuterScroll = this.webView.getViewTreeObserver();
		vtOuterScroll.addOnGlobalLayoutListener(new AnswerImageLayoutListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("is_showing_answer", isShowingAnswer);
	}
}
