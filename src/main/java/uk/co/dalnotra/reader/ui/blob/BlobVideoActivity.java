/*
 * Plays a blob's video from the module assets with a MediaPlayer drawing onto an
 * AspectRatioSurfaceView, and serves as the MediaPlayerControl for a VideoController. The player
 * is built in onCreate and again in onRestart, and it is released in onStop. seekWhenReady returns
 * to savedPosition only once isPrepared, isSurfaceReady and isResumed are all true. onPause and
 * onSaveInstanceState keep the position and paused flag so a new player or a recreated activity
 * continues from there.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.IOException;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.ui.AspectRatioSurfaceView;
import uk.co.dalnotra.reader.util.DeviceUtils;

public class BlobVideoActivity extends BlobActivity implements MediaController.MediaPlayerControl {
	AspectRatioSurfaceView videoView;
	MediaPlayer mediaPlayer;
	MediaController mediaController;
	/**
	 * True after a pause through the controls or at the end of the video; saved as "is_paused".
	 */
	boolean isPaused = false;
	/**
	 * Position in milliseconds to return to: taken in onPause, saved as "saved_position", and
	 * reset to 0 at the end.
	 */
	private int savedPosition = 0;
	boolean isPrepared = false;
	boolean isSurfaceReady = false;
	/**
	 * Read only in preparePlayer; when set, the existing surface is attached to the new player at
	 * once.
	 */
	boolean isSeekPending = false;
	private boolean isResumed = false;

	// ------------------------------------------------------------------------------ //
	// State helpers

	/**
	 * Playback reached the end: it stays paused at the start, with the controls shown.
	 */
	final void onPlaybackFinished() {
		this.isPaused = true;
		this.savedPosition = 0;
		this.mediaController.show();
	}

	final void releasePlayer() {
		// Clears the flags so seeking and the controls wait for a new player to be prepared and
		// given a surface; with the player null, getCurrentPosition and isPlaying return their
		// defaults.
		this.mediaController.setEnabled(false);
		this.isPrepared = false;
		this.isSurfaceReady = false;

		this.mediaPlayer.reset();
		this.mediaPlayer.release();
		this.mediaPlayer = null;
	}

	final void seekWhenReady() {
		if (this.isSurfaceReady && this.isResumed && this.isPrepared) {

			// A seek-complete listener is attached only when not paused; a paused video just moves
			// to the position.
			if (!isPaused) {
				mediaPlayer.setOnSeekCompleteListener(new VideoSeekCompleteListener(this));
			}

			this.mediaPlayer.seekTo(this.savedPosition);
		}
	}

	// ------------------------------------------------------------------------------ //
	// Player setup

	private void preparePlayer() {
		this.mediaPlayer = new MediaPlayer();
		this.isPrepared = false;
		
        // With a seek pending, the surface is counted ready and attached now; otherwise
        // isSurfaceReady stays false until it is set elsewhere.
        if (this.isSeekPending) {
			this.mediaPlayer.setDisplay(this.videoView.getHolder());
			this.isSurfaceReady = true;
		} else {
			this.isSurfaceReady = false;
		}

        this.mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
		this.mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
		this.mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));
		
		try {
			AssetFileDescriptor afd = this.getAssetSource().openAssetFd(this.blob.resolvePath(this.blob.video.path));
			this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} catch (IOException e) {
			// On failure prepareAsync never runs, so start, pause and seekTo do nothing and
			// getDuration returns 0.
			return;
		}

		this.mediaPlayer.prepareAsync();
		this.mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}
	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public final boolean isOrientationFixed() {
		return true;
	}
	
	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return this.mediaPlayer != null ? this.mediaPlayer.getCurrentPosition() : 0;
	}
	
	@Override
	public int getDuration() {
		return this.isPrepared ? this.mediaPlayer.getDuration() : 0;
	}
	
	@Override
	public boolean isPlaying() {
		return this.mediaPlayer == null ? false : this.mediaPlayer.isPlaying();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			this.isPaused = savedInstanceState.getBoolean("is_paused");
			this.savedPosition = savedInstanceState.getInt("saved_position", this.savedPosition);
		}

		ViewGroup videoWrapper = (ViewGroup)this.getWindow().getDecorView().findViewById(android.R.id.content);
		// Runs before videoView is looked up; preparePlayer touches videoView only when
		// isSeekPending is set, which is false on a new instance.
		this.preparePlayer();
		
		this.videoView = (AspectRatioSurfaceView)this.findViewById(R.id.blob_video_media);
		this.mediaController = new VideoController(this, this, videoWrapper);
		
        this.mediaController.setEnabled(false);
        
        this.mediaController.setMediaPlayer(this);
    
        this.mediaController.setAnchorView(videoWrapper);
               
    	this.videoView.setOnTouchListener(new VideoTouchListener(this));
    	
        try {
        	this.videoView.getHolder().addCallback(new VideoSurfaceCallback(this));
		} catch(NullPointerException ex) {
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		this.isResumed = false;
		
		// Only a prepared player is paused here and its position stored for seekWhenReady.
		if (this.isPrepared) {
			this.mediaPlayer.pause();

			DeviceUtils.setKeepScreenOn(this, false);
			
			this.savedPosition = this.mediaPlayer.getCurrentPosition();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	    // onStop released the player, so a new one is built when the activity comes back.
	    this.preparePlayer();
	}

	@Override
	public void onResume() {
        super.onResume();
        this.isResumed = true;
        this.seekWhenReady();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("is_paused", this.isPaused);
		outState.putInt("saved_position", this.savedPosition);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() { 
		super.onStop();

		this.releasePlayer();
	}

	/** Try to pause media playback. */
	@Override
	public void pause() { 
		if (this.isPrepared) {
			this.mediaPlayer.pause();

			DeviceUtils.setKeepScreenOn(this, false);

			this.isPaused = true;
		}
	}

	/** Set the media playback position. */
	@Override
	public void seekTo(int millis) {
		if (this.isPrepared) {
			this.mediaPlayer.seekTo(millis);
		}
	}

	/** Try to start media playback. */
	@Override
	public void start() {
		if (this.isPrepared) {
			this.mediaPlayer.start();

			DeviceUtils.setKeepScreenOn(this, true);

			this.isPaused = false;
		}
	}
}
