package uk.co.dalnotra.reader.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Playback starts only when the player is prepared and audio focus has been granted.
 */
final class PlayerHelper
        implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private AudioController controller;
    AudioManager audioManager;
    final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set while focus is held and playback should run. Cleared on completion, on release and when
     * a start fails.
     */
    boolean playWhenReady = false;

    PlayerHelper(Context context, AudioController controller) {
        this.controller = controller;
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Safe wrapper for MediaPlayer.start, which may throw IllegalStateExceptions.
     * This method silently captures these and marks playback as not ready.
     */
    private void startIfReady () {
        try {
            if (playWhenReady) mediaPlayer.start();
        }
        catch (IllegalStateException e) {
            String.format("Error %s.", e.getMessage());
            playWhenReady = false;
        }
    }

    // audio focus feedback - interruption management
    @Override
    public final void onAudioFocusChange (int audioFocus) {
        // A transient loss only pauses. playWhenReady stays set, so a later focus gain resumes
        // playback.
        if (audioFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            }
            catch (IllegalStateException e) {
                String.format("Error %s.", e.getMessage());
                playWhenReady = false;
            }
        }
        // Permanent loss of audio focus
        else if (audioFocus == AudioManager.AUDIOFOCUS_LOSS) {
            // Permanent loss resets the player. Because null is passed, any current listener
            // receives onPlaybackError.
            controller.release(null);
        }
        // Got focus
        else if (audioFocus == AudioManager.AUDIOFOCUS_GAIN) {
            playWhenReady = true;
            startIfReady();
        }
    }

    // Called when the MediaPlayer is prepared
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int hasFocus = audioManager.requestAudioFocus
                (this, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.AUDIOFOCUS_GAIN);
        // If focus is denied nothing starts and playWhenReady stays false.
        if (hasFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playWhenReady = true;
            startIfReady();
        }
        else playWhenReady = false;
    }

    // Once a piece of audio has finished playing
    @Override
    public final void onCompletion (MediaPlayer mediaPlayer) {
        if (controller.playbackListener != null) {
            controller.playbackListener.onPlaybackComplete();
            // Clearing the listener here stops a later release from also reporting an error to it.
            controller.playbackListener = null;
        }
        playWhenReady = false;
        // Focus is given up as release does, so no later focus gain restarts the finished audio.
        audioManager.abandonAudioFocus(this);
    }
}
