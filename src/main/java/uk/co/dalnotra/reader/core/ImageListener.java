/*
 * Attaches a CaptionedImage, built from the path and caption attributes, to the open blob;
 * validate rejects it when the path is null.
 */
package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ImageListener implements StartElementListener {
	final ManifestParseState state;

	ImageListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.blob.image = new CaptionedImage(attributes.getValue("path"), attributes.getValue("caption"));
	}
}
