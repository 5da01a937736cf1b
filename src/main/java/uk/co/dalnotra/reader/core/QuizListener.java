package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class QuizListener implements StartElementListener {
	final ManifestParseState state;

	QuizListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	/**
	 * This needs an open blob and chapter. An assessment quiz sets the chapter's quizId, so the
	 * last assessment quiz in a chapter wins.
	 */
	@Override
	public final void start(Attributes attributes) {
		this.state.blob.quiz = new Quiz(attributes.getValue("id"), attributes.getValue("is-assessment"), attributes.getValue("is-tracked"));
		if(this.state.blob.quiz.isAssessment) {
			this.state.chapter.quizId = this.state.blob.quiz.id;
		}
	}
}
