/*
 * At blob start, builds a BlobLayout from its id, filename, layout and layout-variant attributes,
 * plus a Task when task-id is present. The child listeners then fill it through state.blob. At
 * end, the blob is linked to the open chapter, takes the chapter directory as its base path, joins
 * chapter.blobs and is cleared.
 */
package uk.co.dalnotra.reader.core;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

final class BlobListener implements ElementListener {
	final ManifestParseState state;

	BlobListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void end() {
		final Chapter chapter = this.state.chapter;
		final BlobLayout blob = this.state.blob;
		blob.chapter = chapter;
		blob.basePath = chapter.path;
		chapter.blobs.add(blob);
		this.state.blob = null;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.blob = new BlobLayout(attributes.getValue("id"), attributes.getValue("filename"), attributes.getValue("layout"), attributes.getValue("layout-variant"));
		final String taskId = attributes.getValue("task-id");
		if(taskId != null) {
			this.state.blob.task = new Task(taskId);
		}
	}
}
