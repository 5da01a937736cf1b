/*
 * With position 0 the player is ready at once and may start; otherwise it seeks to the saved
 * position and SeekListener marks it ready.
 */
package uk.co.dalnotra.reader.ui.blob.karaoke;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioFragment owner;

    private PreparedListener(AudioFragment audioFragment) {
        this.owner = audioFragment;
    }

    PreparedListener(AudioFragment audioFragment, byte marker) {
        this(audioFragment);
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Events from a player that has since been replaced are ignored.
        if (mp == this.owner.player) {
            this.owner.prepared = true;
            if (this.owner.position == 0) {
                this.owner.ready = true;
                this.owner.startIfReady();
                return;
            }
            mp.seekTo(this.owner.position);
        }
    }
}
