/*
 * Adds a page to the open chunk from its id, title and filename attributes, using the open
 * chapter's directory as its path; this needs both a chunk and a chapter to be open.
 */
package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class PageListener implements StartElementListener {
	final ManifestParseState state;

	PageListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void start(Attributes attributes) {
		String id = attributes.getValue("id");
		String title = attributes.getValue("title");
		String fileName = attributes.getValue("filename");
		this.state.chunk.addPage(id, title, this.state.chapter.path, fileName);
	}
}
