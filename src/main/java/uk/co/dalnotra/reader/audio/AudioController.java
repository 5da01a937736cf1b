package uk.co.dalnotra.reader.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

/**
 * Class which controls both playback and recording. A playback listener is passed
 * when a source is loaded and may be passed again when releasing it.
 */
public final class AudioController {
    public static AudioController instance;
    PlaybackListener playbackListener = null;
    public RecordingCallback recordingCallback = null;
    public Context context;

    private PlayerHelper player;
    public VoiceRecorder recorder;

    public AudioController (final Context context) {
        this.context = context.getApplicationContext();
        player = new PlayerHelper(context, this);
        recorder = new VoiceRecorder(context, this);
    }

    // notifies the recording callback once and clears it
    public final void clearRecording () {
        if (recordingCallback != null) {
            recordingCallback.onRecordingFinished();
            recordingCallback = null;
        }
    }

    /**
     * Replaces any current listener without notifying it. On a failed load the new listener gets
     * onPlaybackError and is dropped, so no later call reaches it.
     */
    public final void loadSource (AssetFileDescriptor source, PlaybackListener listener) {
        this.playbackListener = listener;
        try {
            String.format("Loading '%s'", source.toString());
            // Only the descriptor's start offset and length are read, so a source stored inside a
            // larger asset file plays correctly.
            player.mediaPlayer.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source.getLength());
            player.mediaPlayer.prepare();
        }
        catch (Exception e) {
            String.valueOf(e);
            if (listener != null){listener.onPlaybackError();}
            this.playbackListener = null;
        }
    }

    /**
     * A current listener other than the given one is told of an error before being dropped.
     * Passing the current listener releases it silently, and passing null reports an error to any
     * current listener.
     */
    public final void release (PlaybackListener listener) {
        if (this.playbackListener != null && this.playbackListener != listener) {
            this.playbackListener.onPlaybackError();
        }
        this.playbackListener = null;
        // Reset returns the player to idle so the next loadSource can set a new data source.
        player.mediaPlayer.reset();
        player.playWhenReady = false;
        player.audioManager.abandonAudioFocus(player);
    }
}
