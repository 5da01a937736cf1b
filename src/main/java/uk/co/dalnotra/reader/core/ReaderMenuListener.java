/*
 * Attaches a ReaderMenu, built from the text, overflow-icon and platform attributes, to the open
 * blob. The blob is listed in the manifest's menuBlobs only when the menu is for Android, and the
 * list keeps document order.
 */
package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class ReaderMenuListener implements StartElementListener {
	final ManifestParseState state;

	ReaderMenuListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.blob.readerMenu = new ReaderMenu(attributes.getValue("text"), attributes.getValue("overflow-icon"), attributes.getValue("platform"));
		if(this.state.blob.readerMenu.forAndroid) {
			this.state.manifest.menuBlobs.add(this.state.blob);
		}
	}
}
