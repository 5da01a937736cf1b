/*
 * Implemented by an activity to hear when its AudioFragment finishes playback.
 */
package uk.co.dalnotra.reader.ui.blob.karaoke;

public interface AudioCallback {
    void onPlaybackCompleted();
}
