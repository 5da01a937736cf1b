/*
 * Plays an MP3 asset named by the HTML page on the UI thread. It releases current playback, stops
 * and saves any recording, opens the file and hands the descriptor to the audio controller.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

import uk.co.dalnotra.reader.audio.AudioController;
import uk.co.dalnotra.reader.audio.PlaybackListener;
import uk.co.dalnotra.reader.util.ModuleAssets;

final class PlayAudioRunnable implements Runnable {
    final HtmlJsBridge owner;
    final String audioName;

    PlayAudioRunnable(HtmlJsBridge owner, String assetFileName) {
        this.owner = owner;
        this.audioName = assetFileName;
    }

    public final void run() {
        AudioController controller = owner.activity.audioController;
        ModuleAssets assets = this.owner.activity.getAssetSource();
        // The name is given without extension, so "intro" opens assets/intro.mp3.
        String audioFile = this.audioName + ".mp3";
        PlaybackListener listener = this.owner.activity.audioListener;
        controller.release(listener);
        controller.recorder.stopAndSave();
        AssetFileDescriptor fd;
        try {
            fd = assets.openAssetFd("assets/" + audioFile);
        } catch (IOException e) {
            if (listener != null) {
                listener.onPlaybackError();
            }
            return;
        }
        controller.loadSource(fd, listener);
    }
}
