package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class VideoListener implements StartElementListener {
	final ManifestParseState state;

	VideoListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	/**
	 * This needs an open blob. validate rejects a video whose path is null.
	 */
	@Override
	public final void start(Attributes attributes) {
		this.state.blob.video = new Video(attributes.getValue("path"));
	}
}
