/*
 * Mutable cursor shared by every manifest listener during one parse: the open chapter, chunk, blob
 * and task, plus the open chapter's task count.
 */
package uk.co.dalnotra.reader.core;

final class ManifestParseState {
	final Manifest manifest;
	Chapter chapter;
	Chunk chunk;
	BlobLayout blob;
	Task task;
	int taskIndex;

	ManifestParseState(Manifest manifest) {
		this.manifest = manifest;
		taskIndex = 0;
	}
}
