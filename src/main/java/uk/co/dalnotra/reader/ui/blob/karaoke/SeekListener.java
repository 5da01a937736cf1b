/*
 * Marks the current player ready once the seek to the restored position finishes, then starts it
 * if requested and resumed; events from any other player are ignored.
 */
package uk.co.dalnotra.reader.ui.blob.karaoke;

import android.media.MediaPlayer;

final class SeekListener implements MediaPlayer.OnSeekCompleteListener {
    final AudioFragment owner;

    private SeekListener(AudioFragment audioFragment) {
        this.owner = audioFragment;
    }

    SeekListener(AudioFragment audioFragment, byte marker) {
        this(audioFragment);
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        if (mp == this.owner.player) {
            this.owner.ready = true;
            this.owner.startIfReady();
        }
    }
}
