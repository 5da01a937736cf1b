package uk.co.dalnotra.reader.core;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import uk.co.dalnotra.reader.util.DeviceUtils;

/**
 * Superclass for reader activities.
 */
public abstract class BaseActivity  extends Activity {

	/**
	 * Subclasses overriding onCreate or onResume must call super. Otherwise the volume keys stop
	 * controlling media volume and DeviceUtils.initResources() is skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Ensure that the hardware volume control manipulates media
		// stream volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only on first creation.
		DeviceUtils.initResources();
	}

}
