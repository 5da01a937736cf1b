package uk.co.dalnotra.reader.core;

/**
 * Shared cursor for the parse listeners. Each field holds the element that is currently open.
 */
final class ManifestParseState {
	final Manifest manifest;
	Book chapter;
	Chunk chunk;
	BlobLayout blob;
	Task task;
	int taskIndex;
	boolean flag;

	ManifestParseState(Manifest manifest) {
		this.manifest = manifest;
		taskIndex = 0;
		flag = false;
	}
}
