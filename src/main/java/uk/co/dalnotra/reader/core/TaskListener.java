package uk.co.dalnotra.reader.core;

import android.sax.ElementListener;

import org.xml.sax.Attributes;

final class TaskListener implements ElementListener {
	final ManifestParseState state;

	TaskListener(ManifestParseState manifestparsestate) {
		this.state = manifestparsestate;
	}

	/**
	 * taskIndex counts tasks in the open chapter; taskCount counts them across the manifest. The
	 * task is added to chapter.tasks, which validate checks.
	 */
	@Override
	public final void end() {
		this.state.taskIndex++;
		this.state.manifest.taskCount++;
		Chapter chapter = this.state.chapter;
		final Task task = this.state.task;
		chapter.tasks.add(task);
		this.state.task = null;
	}

	@Override
	public final void start(Attributes attributes) {
		this.state.task = new Task(attributes.getValue("task-id"));
	}
}
