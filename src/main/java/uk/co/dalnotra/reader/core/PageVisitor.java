/*
 * Callback interface whose single method receives one Page per call.
 */
package uk.co.dalnotra.reader.core;

public interface PageVisitor {
	void onPage(final Page page);
}
