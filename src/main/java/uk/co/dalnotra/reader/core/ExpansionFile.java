/*
 * Plain holder of three public fields, with no behaviour of its own.
 */
package uk.co.dalnotra.reader.core;

final class ExpansionFile {
	public boolean isMain;
	public int fileVersion;
	public long fileSize;
}
