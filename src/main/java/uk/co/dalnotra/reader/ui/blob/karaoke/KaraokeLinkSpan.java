package uk.co.dalnotra.reader.ui.blob.karaoke;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.ui.ErrorDialogs;

/**
 * Clickable span for a single link in the karaoke text.
 */
final class KaraokeLinkSpan extends ClickableSpan {
	/**
	 * The view on which the link appears.
	 */
	final KaraokeTextView view;
	/**
	 * Link range descriptor for this link span (must exist).
	 */
	final LinkRange link;

	/**
	 * Construct a KaraokeLinkSpan from its KaraokeTextView parent and LinkRange target.
	 * 
	 * @param view
	 *            View on which the link appears.
	 * @param link
	 *            The target of this link span.
	 */
	KaraokeLinkSpan(final KaraokeTextView view, final LinkRange link) {
		// Holds the view rather than the text, so clicks read whatever text the view shows at that
		// moment.
		super();

		this.view = view;
		this.link = link;
	}

	@Override
	public final void onClick(View widget) {
		PublicationActivity pa = (PublicationActivity) view.getContext();
		if (pa != null) {
			// The link offsets must lie within the view's current text. The visible link words are
			// passed along with the target.
			ErrorDialogs.openLink(pa, view.getText().subSequence(link.start, link.start + link.length).toString(), link.target);
		}
	}

	// Links use the karaoke link colour, without underline.
	@Override
	public final void updateDrawState(final TextPaint ds) {
		// The colour is read from resources each time the span is drawn.
		ds.setColor(view.getResources().getColor(R.color.karaokeClickable));
		ds.setUnderlineText(false);
	}
}
