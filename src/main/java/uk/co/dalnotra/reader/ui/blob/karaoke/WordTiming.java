package uk.co.dalnotra.reader.ui.blob.karaoke;

/**
 * Class to store the offset and Audio timing information.
 */
public final class WordTiming {
	/**
	 * time is in milliseconds; endOffset is a character offset into the page text.
	 */
	public WordTiming(final long time, final int endOffset) {
		this.time = time;
		this.endOffset = endOffset;
	}

	public long time = -1;
	public int endOffset = -1;
}
