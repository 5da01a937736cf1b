package uk.co.dalnotra.reader.core;

/**
 * Plain mutable holder with public fields; defaults are false, zero and zero.
 */
final class ReadState {
	public boolean enabled;
	public int count;
	public long timeStamp;
}
