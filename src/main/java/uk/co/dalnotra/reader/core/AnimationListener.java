/*
 * On each animation element, records its width and height attribute values as a Size on the blob
 * currently open in the shared parse state.
 */
package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class AnimationListener implements StartElementListener {
	final ManifestParseState state;

	AnimationListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.blob.animation = new Size(attributes.getValue("width"), attributes.getValue("height"));
	}
}
