/*
 * Notified once when the controller clears a stopped or cancelled recording.
 */
package uk.co.dalnotra.reader.audio;

public interface RecordingCallback {
    void onRecordingFinished ();
}
