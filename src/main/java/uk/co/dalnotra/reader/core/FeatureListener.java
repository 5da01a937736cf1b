/*
 * Adds the code attribute of each feature element to the manifest's feature set, which hasFeature
 * queries; a repeated code collapses into one entry.
 */
package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class FeatureListener implements StartElementListener {
	final ManifestParseState state;

	FeatureListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.manifest.features.add(attributes.getValue("code"));
	}
}
