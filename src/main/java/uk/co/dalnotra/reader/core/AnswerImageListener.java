/*
 * On each answer-image element, stores the question-image and answer-image attribute values as
 * QuestionImages on the open blob; validate later requires both to be non-null.
 */
package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class AnswerImageListener implements StartElementListener {
	final ManifestParseState state;

	AnswerImageListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.blob.questionImages = new QuestionImages(attributes.getValue("question-image"), attributes.getValue("answer-image"));
	}
}
