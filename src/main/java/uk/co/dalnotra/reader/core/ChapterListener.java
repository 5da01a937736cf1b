/*
 * At chapter start, opens a Chapter whose ordinal is the number of chapters already added, so the
 * first is 0. At end, the finished chapter goes to addChapter. Its task count goes into
 * chapterIndices, for example 3 after three tasks, and the count is then reset for the next
 * chapter.
 */
package uk.co.dalnotra.reader.core;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

final class ChapterListener implements ElementListener {
	final ManifestParseState state;

	ChapterListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void end() {
		this.state.manifest.addChapter(this.state.chapter);
		this.state.manifest.chapterIndices.put(this.state.chapter.code, this.state.taskIndex);
		this.state.chapter = null;
		this.state.taskIndex = 0;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.chapter = new Chapter(this.state.manifest.chapters.size(), attributes.getValue("id"), attributes.getValue("title"), attributes.getValue("directory"));
	}
}
