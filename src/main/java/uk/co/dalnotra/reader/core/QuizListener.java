package uk.co.dalnotra.reader.core;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class QuizListener implements StartElementListener {
	final ManifestParseState state;

	QuizListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	/**
	 * This needs an open blob and chapter. A visible quiz sets the chapter's searchQuery, so the
	 * last visible quiz in a chapter wins.
	 */
	@Override
	public final void start(Attributes attributes) {
		this.state.blob.quiz = new Setting(attributes.getValue("id"), attributes.getValue("is-assessment"), attributes.getValue("is-tracked"));
		if(this.state.blob.quiz.visible) {
			this.state.chapter.searchQuery = this.state.blob.quiz.name;
		}
	}
}
