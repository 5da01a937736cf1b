/*
 * Owns a MediaPlayer for one asset audio file and keeps it in step with the fragment lifecycle:
 * built in onCreate or onStart, released in onStop and onDestroy unless a retained instance is
 * changing configuration, paused with its position saved in onPause. Playback starts only when the
 * fragment is resumed, play is requested and the player is ready. The prepared, seek and
 * completion listeners set the shared flags; ready becomes true after preparation and, when a
 * position must be restored, after the seek to it. Completion is held in a flag until the fragment
 * is resumed and its activity implements AudioCallback.
 */
package uk.co.dalnotra.reader.ui.blob.karaoke;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.io.IOException;

import uk.co.dalnotra.reader.core.PublicationActivity;

public final class AudioFragment extends Fragment {
    /**
     * Null between onStop releasing it and onStart rebuilding it.
     */
    public MediaPlayer player;
    /**
     * Cleared when playback completes and saved with the instance state.
     */
    public boolean playRequested = false;
    /**
     * True once prepared, even while a seek to the saved position is still pending.
     */
    public boolean prepared = false;
    /**
     * Must be false whenever player is null, because startIfReady, onPause and onSaveInstanceState
     * check it before touching the player.
     */
    public boolean ready = false;
    /**
     * Stays true until the activity has actually been told.
     */
    boolean completed = false;
    /**
     * Milliseconds to restore, captured on pause, save and completion.
     */
    public int position = 0;
    public int pendingPosition = -1;

    /**
     * The path goes in the arguments bundle so it survives fragment re-creation.
     */
    public static AudioFragment newInstance(String audioPath) {
        AudioFragment audioFragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putString("audioPath", audioPath);
        audioFragment.setArguments(args);
        return audioFragment;
    }

    /**
     * If not resumed or the activity lacks AudioCallback, completed stays true and onResume
     * retries.
     */
    final void notifyActivityIfCompleted() {
        if (this.completed && isResumed()) {
            Activity activity = getActivity();
            if (activity instanceof AudioCallback) {
                ((AudioCallback) activity).onPlaybackCompleted();
                this.completed = false;
            }
        }
    }

    /**
     * Each new player starts not prepared and not ready; the listeners attached here set those
     * flags.
     */
    private void preparePlayer() {
        this.player = new MediaPlayer();
        this.prepared = false;
        this.ready = false;
        this.player.setOnSeekCompleteListener(new SeekListener(this, (byte) 0));
        this.player.setOnPreparedListener(new PreparedListener(this, (byte) 0));
        this.player.setOnCompletionListener(new CompletionListener(this, (byte) 0));
        try {
            // The cast throws ClassCastException unless the activity is a PublicationActivity.
            AssetFileDescriptor fd = ((PublicationActivity) getActivity()).getAssetSource().openAssetFd(getArguments().getString("audioPath"));
            try {
                this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                // The player keeps its own copy of the descriptor, so it can be closed once
                // setDataSource returns or throws.
                fd.close();
            }
            // If setup or prepare throws, the player stays non-null but never becomes ready, so
            // startIfReady never starts it.
            this.player.prepare();
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Clearing both flags keeps the ready-implies-player rule once player is null.
     */
    private void releasePlayer() {
        this.player.reset();
        this.player.release();
        this.player = null;
        this.prepared = false;
        this.ready = false;
    }

    /**
     * onResume and the prepared and seek listeners all call this, so whichever condition is met
     * last starts playback.
     */
    public final void startIfReady() {
        if (isResumed() && this.playRequested && this.ready) {
            this.player.start();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys keep the current defaults.
        if (savedInstanceState != null) {
            this.playRequested = savedInstanceState.getBoolean("playRequested", this.playRequested);
            this.position = savedInstanceState.getInt("currentPosition", this.position);
            this.completed = savedInstanceState.getBoolean("hasCompleted", this.completed);
        }
        // onStart builds another player only if onStop released this one.
        preparePlayer();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Null when onStop has already released the player.
        if (this.player != null) {
            releasePlayer();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A retained fragment paused for a configuration change keeps playing; otherwise a ready
        // player is paused and its position, e.g. 12500 ms, kept for the next player to seek to.
        if ((!getRetainInstance() || !getActivity().isChangingConfigurations()) && this.ready) {
            if (this.player.isPlaying()) {
                this.player.pause();
            }
            this.position = this.player.getCurrentPosition();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        startIfReady();
        notifyActivityIfCompleted();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only a ready player is asked; otherwise the last stored position is saved.
        if (this.ready) {
            this.position = this.player.getCurrentPosition();
        }
        outState.putBoolean("playRequested", this.playRequested);
        outState.putInt("currentPosition", this.position);
        outState.putBoolean("hasCompleted", this.completed);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reuses a player kept across a configuration change and rebuilds one released by onStop.
        if (this.player == null) {
            preparePlayer();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Release is skipped only for a retained fragment during a configuration change.
        if (!getRetainInstance() || !getActivity().isChangingConfigurations()) {
            releasePlayer();
        }
    }
}
