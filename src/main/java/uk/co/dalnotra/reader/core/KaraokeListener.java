/*
 * Builds KaraokeSettings from four string attributes on the open blob. Validate later requires all
 * four to be present, a textSize of medium or large, and a karaoke layout.
 */
package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class KaraokeListener implements StartElementListener {
	final ManifestParseState state;

	KaraokeListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.blob.karaoke = new KaraokeSettings(attributes.getValue("audio-path"), attributes.getValue("subtitle-path"), attributes.getValue("image-dir"), attributes.getValue("text-size"));
	}
}
