/*
 * Creates a chunk through the open chapter's addChunk and keeps the returned Chunk in the shared
 * state so that PageListener can add pages to it; end clears it.
 */
package uk.co.dalnotra.reader.core;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

final class ChunkListener implements ElementListener {
	final ManifestParseState state;

	ChunkListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void end() {
		this.state.chunk = null;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.chunk = this.state.chapter.addChunk(attributes.getValue("id"), attributes.getValue("title"), attributes.getValue("code"));
	}
}
