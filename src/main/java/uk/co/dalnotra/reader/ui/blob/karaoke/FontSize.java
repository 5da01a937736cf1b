/*
 * Size-mode codes for karaoke text; KaraokeTextView maps "large" to LARGE, anything else to
 * MEDIUM.
 */
package uk.co.dalnotra.reader.ui.blob.karaoke;

final class FontSize {
	public static final int LARGE = 1;
	public static final int MEDIUM = 2;

	protected FontSize() {
	}

	private static final int[] values = { LARGE, MEDIUM };
}
