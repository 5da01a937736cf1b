package uk.co.dalnotra.reader.ui.blob.karaoke;

import java.util.Vector;

/**
 * Holds information about a single line in the SSA file, or about a page merged from such lines.
 */
public final class KaraokePage {
	public String text;
	public String imagePath;
	public Vector timings = new Vector();
	public Vector links = new Vector();
	public long startTime = -1;
	public long endTime = -1;
	public int imagePosition = IMAGE_TOP;
	public boolean hasBreak = false;
	public boolean startsReadItYourself = false;
	public String pageStyle = null;

	/**
	 * Chosen to equal the top (1) and bottom (3) indexes of TextView compound drawables;
	 * KaraokeTextView relies on this.
	 */
	public static final int IMAGE_TOP = 1;
	public static final int IMAGE_BOTTOM = 3;
}
