/*
 * Calls the contents list makes into its activity. The adapter's constructor casts its context to
 * this type and throws IllegalStateException if it does not implement it.
 */
package uk.co.dalnotra.reader.ui;

import uk.co.dalnotra.reader.core.Chapter;
import uk.co.dalnotra.reader.core.Manifest;

public interface ContentsCallbacks {
	public void openChapter(Chapter chapter);
	public Manifest getManifest();
	public abstract void onChapterExpand(Chapter selection);
}
