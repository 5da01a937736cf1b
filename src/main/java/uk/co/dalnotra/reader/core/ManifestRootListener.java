/*
 * Handles the module root element, copying its attributes onto the manifest before any child
 * element is seen. The publication code, title and revision info set here are what validate
 * requires. The publication code is also what open compares against the asset path.
 */
package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

final class ManifestRootListener implements StartElementListener {
	final ManifestParseState state;

	ManifestRootListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.manifest.publicationCode = attributes.getValue("publication-code");
		this.state.manifest.title = attributes.getValue("title");
		this.state.manifest.subtitle = attributes.getValue("subtitle");
		this.state.manifest.description = attributes.getValue("description");
		this.state.manifest.revisionInfo = attributes.getValue("revision-info");
		// Maps the progress-granularity text to a number: task gives 2, page 1, chapter 0, and any
		// other value 3, the value errorManifest also uses.
		if(attributes.getValue("progress-granularity").equals("task")) {
			this.state.manifest.progressGranularity = 2;
		} else if(attributes.getValue("progress-granularity").equals("page")) {
			this.state.manifest.progressGranularity = 1;
		} else if(attributes.getValue("progress-granularity").equals("chapter")) {
			this.state.manifest.progressGranularity = 0;
		} else {
			this.state.manifest.progressGranularity = 3;
		}
		this.state.manifest.language = attributes.getValue("lang");
		String customData = attributes.getValue("custom-data");
		if(customData != null) {
			// Malformed custom-data JSON is printed and dropped, leaving customData null as the
			// constructor set it, and parsing continues.
			try {
				this.state.manifest.customData = new JSONObject(customData);
			} catch (JSONException jsonexception) {
				jsonexception.printStackTrace();
			}
		}
	}
}
