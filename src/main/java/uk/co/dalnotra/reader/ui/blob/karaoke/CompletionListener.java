/*
 * Records the end of playback: saves the final position, clears the play request so startIfReady
 * won't restart it, and tries to notify the activity.
 */
package uk.co.dalnotra.reader.ui.blob.karaoke;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioFragment owner;

    private CompletionListener(AudioFragment audioFragment) {
        this.owner = audioFragment;
    }

    CompletionListener(AudioFragment audioFragment, byte marker) {
        this(audioFragment);
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.owner.completed = true;
        this.owner.position = this.owner.player.getCurrentPosition();
        this.owner.playRequested = false;
        this.owner.notifyActivityIfCompleted();
    }
}
