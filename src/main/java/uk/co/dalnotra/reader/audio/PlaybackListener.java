/*
 * Callbacks the audio controller uses to report finished or failed playback.
 */
package uk.co.dalnotra.reader.audio;

public interface PlaybackListener {
    void onPlaybackComplete ();
    void onPlaybackError ();
}
