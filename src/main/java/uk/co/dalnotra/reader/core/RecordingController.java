/*
 * Voice recording operations reached through ReaderHost, each keyed by a file name chosen by the
 * page.
 */
package uk.co.dalnotra.reader.core;

public interface RecordingController {

	public abstract void stopRecording();

	public abstract void startRecording(final String fileName);

	public abstract void cancelRecording();

	public abstract boolean isRecordingAvailable(final String fileName);

	public abstract void playRecording(final String fileName);

}
