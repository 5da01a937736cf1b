package uk.co.dalnotra.reader.ui.blob.karaoke;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BlobLayout;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.ui.OpenSansTextView;
import uk.co.dalnotra.reader.util.DeviceUtils;
import uk.co.dalnotra.reader.util.FileUtils;

public final class KaraokeTextView extends OpenSansTextView {
	private BlobLayout blob = null;
	private final Canvas canvas = new Canvas();
	private KaraokePage pageText = null;
	private List highlightSpans = new ArrayList();
	private int fontSizeMode;

	/**
	 * Any mode other than "large", including null, falls back to medium.
	 */
	public KaraokeTextView(final Context context, final String fontSizeMode) {
		super(context);
		if ("large".equals(fontSizeMode)) {
			this.fontSizeMode = FontSize.LARGE;
		} else {
			this.fontSizeMode = FontSize.MEDIUM;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize());
		// The first argument adds no extra spacing; the resource value is used as the line-spacing
		// multiplier.
		setLineSpacing(0, getResources().getDimension(R.dimen.karaoke_line_spacing_multiplier));
	}

	/**
	 * Gets a pixel value relative to the karaoke font size.
	 * 
	 * @param id
	 *            Identifier of the dimension resource, rendered relative to the font size.
	 * @return Pixel value.
	 */
	private int toEmPixels(final int id) {
		// The dimension resource is a multiplier of the font size, not a pixel size. Adding 0.5
		// before the cast rounds to the nearest pixel: 40px font with 1.5 gives 60.
		return (int) ((getFontSize() * getResources().getDimension(id)) + 0.5f);
	}

	/**
	 * Returns the font size for the current size mode. Medium is the default.
	 * 
	 * @return Font size in pixels.
	 */
	private float getFontSize() {
		return fontSizeMode == FontSize.LARGE
				? getResources().getDimension(R.dimen.karaoke_font_size_large)
				: getResources().getDimension(R.dimen.karaoke_font_size_medium);
	}

	/**
	 * Computed from display metrics rather than measured, so it can be called before this view is
	 * laid out.
	 */
	private int getKaraokeContentWidth() {
		// Assume we are full-screen.
		final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int contentWidth = dm.widthPixels;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the pager only takes its weighted share of the width.
			final View da = LayoutInflater.from(getContext()).inflate(R.layout.activity_blob_karaoke, null);
			final View ll = da.findViewById(R.id.blob_karaoke_pager);
			if (ll != null) {
				final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
				// The weight is read as a percentage: weight 60 on a 1920px display gives 1152px.
				contentWidth *= (params.weight / 100);
			}
		}
		return contentWidth;
	}

	/**
	 * Break text in the page into paragraphs which can be fitted into the view and still read well (i.e. break on the beginning of a
	 * new section or new image).
	 * 
	 * @param textBlocks
	 *            The raw text blocks to be fitted into this page
	 * @return The text blocks that can't be accommodated in this page and will have to be added to another page.
	 */
	public final List fitPage(final List textBlocks) {
		final int pageWidth = getKaraokeContentWidth() - 2 * toEmPixels(R.dimen.karaoke_padding_left_right_ems);
		List excessBlocks = new Vector(0);
		setWidth(pageWidth);

		int p;
		int lastWhole = -1;
		for (p = 0; p < textBlocks.size(); p++) {
			// Each pass re-merges the prefix from scratch, so offsets in tempPage always start at
			// 0.
			final KaraokePage tempPage = AssParser.mergePages(textBlocks.subList(0, p + 1));
			final KaraokePage pagePart = (KaraokePage) textBlocks.get(p);

			if (pagePart.hasBreak) {
				setPageText(tempPage);
				lastWhole = p;
				break;
			} else if (tempPage.imagePath != null) {
				if (p + 1 < textBlocks.size()) {
					final KaraokePage nextPagePart = (KaraokePage) textBlocks.get(p + 1);
					if (nextPagePart.imagePath != null) {
						setPageText(tempPage);
						lastWhole = p;
						break;
					}
				}
			}
			setPageText(tempPage);
			lastWhole = p;
		}
		// lastWhole stays -1 only if the loop never ran.
		p = lastWhole;

		if (p != -1) {
			if (p < textBlocks.size() - 1) {
				excessBlocks = textBlocks.subList(p + 1, textBlocks.size());
			}
		} else {
			// Always include the first block as a minimum.
			setPageText((KaraokePage) textBlocks.get(0));
			excessBlocks = textBlocks.subList(1, textBlocks.size());
		}

		return excessBlocks;
	}

	/**
	 * Shows the current page: its text, its image and its links.
	 */
	public final void renderPage() {
		// Tidy up text.
		if (pageText != null) {
			if (pageText.text != null) {
				// Replace newlines at the start and end of the text with zero-width spaces (don't want to
				// add top/bottom paddings).
				for (int i = 0; i < pageText.text.length(); i++) {
					// Newlines are replaced rather than deleted, so the text keeps its length.
					// Timing and link offsets still point at the right characters.
					final StringBuilder sb = new StringBuilder(pageText.text);
					if (sb.charAt(i) == '\n') {
						sb.setCharAt(i, '\u200b');
						pageText.text = sb.toString();
					} else {
						break;
					}
				}
				for (int i = pageText.text.length() - 1; i >= 0; i--) {
					final StringBuilder sb = new StringBuilder(pageText.text);
					if (sb.charAt(i) == '\n') {
						sb.setCharAt(i, '\u200b');
						pageText.text = sb.toString();
					} else {
						break;
					}
				}
				setText(pageText.text, BufferType.SPANNABLE);
			}

			// Load the image for this page.
			if (pageText.imagePath != null) {
				Drawable drawable = null;

				final String path = blob.resolvePath(blob.karaoke.imageDir + pageText.imagePath);

				final PublicationActivity hdrView = (PublicationActivity) getContext();
				try {
					final InputStream image = hdrView.getAssetSource().openModuleAsset(path);
					drawable = Drawable.createFromStream(image, null);
					image.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}

				final int contentWidth = getKaraokeContentWidth();

				// For a 400x300 image and 1080px content width, the ratio is 0.75 and the drawn
				// height is 810px.
				final float ratio = (float) DeviceUtils.getImageHeight(hdrView, path) / DeviceUtils.getImageWidth(hdrView, path);
				final int height = (int) (ratio * contentWidth);

				if (drawable != null && contentWidth > 0 && height > 0) {
					drawable.setBounds(0, 0, contentWidth, height);
					if (pageText.imagePosition == KaraokePage.IMAGE_TOP) {
						setCompoundDrawablePadding(toEmPixels(R.dimen.karaoke_image_padding_top_ems));
					} else {
						// Spread the image so that it starts at the end of the
						// text, and finishes at the bottom of the screen.
						final int paddingSides = toEmPixels(R.dimen.karaoke_padding_left_right_ems);
						// Text width here matches fitPage: the content width minus side padding on
						// both sides.
						final int contentWidth1 = getKaraokeContentWidth() - (2 * paddingSides);

						final StaticLayout l = new StaticLayout(pageText.text, getPaint(), contentWidth1, Alignment.ALIGN_NORMAL, getResources()
							.getDimension(R.dimen.karaoke_line_spacing_multiplier), 0, true);
						// The layout is only measured for its height; the canvas has no bitmap
						// behind it.
						l.draw(canvas);
						final int textHeight1 = l.getHeight();

						// Figure out how much padding we need.
						final boolean inLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
						final int screenHeight = DeviceUtils.getScreenHeight(getContext()) - (inLandscape ? FileUtils.getActionBarHeight(getContext()) : 0);

						final int topPad = toEmPixels(R.dimen.karaoke_page_padding_top_ems);
						final int botPad = toEmPixels(R.dimen.karaoke_image_padding_bottom_ems);

						if (topPad + textHeight1 + botPad + height < screenHeight) {
							// This padding pushes a bottom image down so it ends at the screen
							// bottom. With a 1800px screen, 60 top padding, 900 text and 600
							// image, the padding is 240.
							setCompoundDrawablePadding(screenHeight - topPad - textHeight1 - height);
						} else {
							// The text content is too large for the area

							setCompoundDrawablePadding(botPad);
						}
					}
					// Top and bottom are the only image slots; left and right stay empty.
					setCompoundDrawables(null, pageText.imagePosition == KaraokePage.IMAGE_TOP ? drawable : null, null,
						pageText.imagePosition == KaraokePage.IMAGE_BOTTOM ? drawable : null);
				}
			}

			// Add hyperlinks.
			if (pageText.links.size() > 0) {
				for (final LinkRange lr : (Vector<LinkRange>) pageText.links) {
					final Spannable text = (Spannable) getText();
					// Without LinkMovementMethod the ClickableSpans receive no clicks.
					setMovementMethod(LinkMovementMethod.getInstance());
					final ClickableSpan link = new KaraokeLinkSpan(this, lr);
					// Link offsets come from mergePages, so they index the text set above.
					text.setSpan(link, lr.start, lr.start + lr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	public final KaraokePage getPageText() {
		return pageText;
	}

	public final void setBlob(final BlobLayout bo) {
		blob = bo;
	}

	/**
	 * Highlights the text up to the media position and autoscrolls to it.
	 * 
	 * @param mp
	 *            Current Media position (in milliseconds).
	 */
	public final void setMediaPosition(final long mp) {
		if (pageText == null) {
			return;
		}

		// Find the correct timing point.
		int i;
		int pos = -1;
		for (i = 0; i < pageText.timings.size() && mp >= ((WordTiming) pageText.timings.elementAt(i)).time; i++) {
			pos = i;
		}

		if (pos == -1) {
			// Before the first timing nothing is coloured, and earlier highlight spans are left as
			// they are.
			return;
		}

		// Colour the text read so far.
		if (getText() instanceof Spannable) {
			final Spannable s = (Spannable) getText();

			// Remove existing effects.
			for (final Object o : highlightSpans) {
				s.removeSpan(o);
			}
			// A fresh list is used so that spans already removed are not removed again next time.
			highlightSpans = new ArrayList();

			ForegroundColorSpan sp = new ForegroundColorSpan(getResources().getColor(R.color.karaokeSoFar));
			highlightSpans.add(sp);
			s.setSpan(sp, 0, ((WordTiming) pageText.timings.get(pos)).endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Recolour the links within the text read so far.
			final ClickableSpan[] spans = s.getSpans(0, ((WordTiming) pageText.timings.get(pos)).endOffset, ClickableSpan.class);
			if (spans.length > 0) {
				for (final ClickableSpan span : spans) {
					sp = new ForegroundColorSpan(getResources().getColor(R.color.karaokeClickableSoFar));
					highlightSpans.add(sp);
					// Each link read so far is recoloured over its whole range, even past the
					// current word.
					s.setSpan(sp, s.getSpanStart(span), s.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// Highlight current word.
			sp = new ForegroundColorSpan(getResources().getColor(R.color.karaokeCurrentWord));
			highlightSpans.add(sp);
			// The current word runs from the previous timing's end offset, or from 0 for the first
			// timing.
			s.setSpan(sp, pos > 0 ? ((WordTiming) pageText.timings.get(pos - 1)).endOffset : 0, ((WordTiming) pageText.timings.get(pos)).endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Autoscroll.
			final Layout l = getLayout();
			if (l != null) {
				final int li = l.getLineForOffset(((WordTiming) pageText.timings.get(pos)).endOffset);
				int top = (int) ((0.5 + li) * getLineHeight());
				top += getLineHeight();
				// An image that failed to load left no drawable in its slot.
				if (pageText.imagePath != null && pageText.imagePosition == KaraokePage.IMAGE_TOP && getCompoundDrawables()[pageText.imagePosition] != null) {
					top += toEmPixels(R.dimen.karaoke_image_padding_top_ems);
					// imagePosition doubles as the index into getCompoundDrawables(), where 1 is
					// the top slot.
					top += getCompoundDrawables()[pageText.imagePosition].getBounds().bottom;
				}

				final ViewParent sv = this.getParent();
				if (sv instanceof ScrollView) {
					// Scrolling only starts once the word is below the visible height. It then
					// places the word mid-view.
					if (top > DeviceUtils.getScreenHeight(getContext()) - FileUtils.getActionBarHeight(getContext())) {
						((ScrollView) sv).smoothScrollTo(0, top - ((ScrollView) sv).getHeight() / 2);
					}
				}
			}
		}
	}

	/**
	 * Padding is set here so that fitPage measures each candidate page with the right padding.
	 */
	public final void setPageText(final KaraokePage karaokePage) {
		pageText = karaokePage;

		if ("italic".equals(karaokePage.pageStyle)) {
			setTypeface(null, Typeface.ITALIC);
		} else {
			setTypeface(null, Typeface.NORMAL);
		}
		final int paddingSides = toEmPixels(R.dimen.karaoke_padding_left_right_ems);
		int paddingTAB = toEmPixels(R.dimen.karaoke_page_padding_top_ems);
		int paddingB = toEmPixels(R.dimen.karaoke_page_padding_bottom_ems);
		if (pageText.imagePath != null) {
			if (pageText.imagePosition == KaraokePage.IMAGE_TOP) {
				// The compound drawable padding spaces the image from the text, so the page
				// padding on the image's side is dropped.
				paddingTAB = 0;
			}
			if (pageText.imagePosition == KaraokePage.IMAGE_BOTTOM) {
				paddingB = 0;
			}
		}
		setPadding(paddingSides, paddingTAB, paddingSides, paddingB);
	}
}
