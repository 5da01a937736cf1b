/*
 * Checked exception with no message, thrown by Manifest lookups when an index or id matches
 * nothing.
 */
package uk.co.dalnotra.reader.core;

public final class PageNotFoundException extends Exception {
	public PageNotFoundException() {
		super();
	}
}
