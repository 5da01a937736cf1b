/*
 * Plays a karaoke blob. The subtitle file is parsed into entries, and the entries are paged into
 * KaraokeTextViews shown in a ViewPager. The audio plays in an AudioFragment retained across
 * configuration changes. While playing, a Timer fires KaraokeTickTask every 50 ms, and
 * updateTextPosition turns to the page whose time range holds the playback position and moves its
 * text cursor. Starting again seeks to the current page's start only if the page changed or the
 * audio completed meanwhile. From the first read-it-yourself page on, play and restart clicks go
 * to the base class.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.ui.blob.karaoke.AssParser;
import uk.co.dalnotra.reader.ui.blob.karaoke.AudioCallback;
import uk.co.dalnotra.reader.ui.blob.karaoke.AudioFragment;
import uk.co.dalnotra.reader.ui.blob.karaoke.KaraokePage;
import uk.co.dalnotra.reader.ui.blob.karaoke.KaraokeTextView;
import uk.co.dalnotra.reader.ui.blob.karaoke.ReadItYourselfDialog;
import uk.co.dalnotra.reader.util.DeviceUtils;

public class BlobKaraokeActivity extends BlobActivity implements AudioCallback {
	/**
	 * Found again under the tag "karaokeFragment" after recreation, so the player outlives a
	 * rotation.
	 */
	AudioFragment playerFragment;
	ViewPager pager;
	List pages;
	private BlobPagerAdapter pageAdapter;
	private boolean isPlaying = false;
	private boolean isPageTurnPending = false;
	/**
	 * Page showing at the last pause; startPlayback compares it with the current page to decide
	 * whether to seek. -1 matches no page and so always forces a seek.
	 */
	private int pausedPageIndex = -1;
	int answerPageIndex = -1; // -1 -> none
	private Timer timer = null;
	final Handler handler = new Handler();
	final Runnable positionTicker = new KaraokePositionTask(this);

	// Follows the playback position: turns to the page being played and moves the text cursor.
	void updateTextPosition() {
		int i = 0;
		AudioFragment audio = this.playerFragment;

		if (audio.ready && audio.player.isPlaying()) {
			AudioFragment current = this.playerFragment;
			int currentPosition;

			if (current.ready) {
				currentPosition = current.player.getCurrentPosition();
			} else {
				currentPosition = current.position;
			}

			int currentItem = this.pager.getCurrentItem();

			// Finds the first page whose [startTime, endTime) holds the position. Example: with
			// pages [0,5000) and [5000,9000), position 6200 selects page 1; a position past every
			// page leaves the pager where it is.
			while (i < this.pages.size()) {
				KaraokePage page = (KaraokePage)this.pages.get(i);

				if (currentPosition < page.startTime || currentPosition >= page.endTime) {
					i++;
					continue;
				}

				if (i != currentItem) {
					this.pager.setCurrentItem(i);
				}
				break;
			}

			// The page's text view is found by using the page index as its view id.
			KaraokeTextView textView = (KaraokeTextView)this.pager.findViewById(this.pager.getCurrentItem());

			if (textView != null) {
				textView.setMediaPosition(currentPosition);
			}
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	private void loadPages() {
		// Stays empty when the subtitles cannot be read, so no page is made.
		List entries = new ArrayList();
		
		try {
			// Any failure to open or parse the subtitle file is swallowed, which leaves entries
			// empty and the pager with no pages.
			InputStream stream = this.getAssetSource().openModuleAsset(this.blob.resolvePath(this.blob.karaoke.subtitlePath));
			
			try {
				entries = AssParser.parse(stream);
			} finally {
				stream.close();
			}
			
		} catch(Exception ex) {}
		
		this.pages = new ArrayList();

		// Create text views and page the entries out

		while (entries.size() > 0) {
			int previousSize = entries.size();
			KaraokeTextView textview = new KaraokeTextView(this, this.blob.karaoke.textSize);
			textview.setBlob(this.blob);
			// fitPage lays out as many leading entries as fit on one view and returns the rest;
			// for example, 30 entries with 12 fitting leave 18 for the next page.
			entries = textview.fitPage(entries);
			this.pages.add(textview.getPageText());

			if (entries.size() == previousSize) {
				// Nothing could be fitted onto the page, so stop paging.
				break;
			}
		}

		this.pageAdapter = new BlobPagerAdapter(this.pages, this.blob, this);
		this.pager.setAdapter(this.pageAdapter);
	}

	private void startPositionTimer() {
		// Stops any running timer first, so only one ever ticks.
		this.stopPositionTimer();
		
		this.timer = new Timer();

		if (this.timer != null) {
			this.timer.schedule(new KaraokeTickTask(this), 50, 50);
		}

		DeviceUtils.setKeepScreenOn(this, true);
	}
	
	private void stopPositionTimer() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

		// Runs even when no timer was running, so the screen may turn off again.
		DeviceUtils.setKeepScreenOn(this, false);
	}

	private void pausePlayback() {
		AudioFragment audio = this.playerFragment;

		if (audio.ready) {
			// Clears the play request, pauses if playing, and stores the position so playback can
			// continue from it.
			audio.playRequested = false;

			if (audio.player.isPlaying()) {
				audio.player.pause();
			}

			audio.position = audio.player.getCurrentPosition();
		}
		
		this.isPlaying = false;
		this.pausedPageIndex = this.pager.getCurrentItem();
		this.stopPositionTimer();
	}

	private void startPlayback() {
		if (!this.isPlaying) {
			int pageIndex = this.pager.getCurrentItem();
			boolean pageTurn = this.pausedPageIndex != pageIndex;

			// Seeks only after a page change or a completed run; otherwise playback continues from
			// the stored position.
			if (pageTurn || this.isPageTurnPending) {

				if (this.isPageTurnPending) {
					this.isPageTurnPending = false;
				}
				
				KaraokePage page = (KaraokePage)this.pages.get(pageIndex);
				AudioFragment audio = this.playerFragment;

				int position = (int)page.startTime;
				
				// If the seek target repeats the previous one, shift it by 1ms.
				if (position == audio.pendingPosition) {
					// Example: a repeated target of 0 becomes 1, and a repeated 4200 becomes 4199.
					position = (position == 0) ? 1 : (position - 1);
				}
				audio.pendingPosition = position;
				audio.position = position;

				// Before the player is prepared, only pendingPosition and position are set.
				if (audio.prepared) {
					audio.ready = false;
					audio.player.seekTo(position);
				}
			}

			this.playerFragment.playRequested = true;
			this.playerFragment.startIfReady();
		}
		// Set, and the timer restarted, even when already playing, so repeated calls reset the
		// ticking.
		this.isPlaying = true;

		this.startPositionTimer();
	}
	
	@Override
	public final boolean isOrientationFixed() {
		return true;
	}
	
	@Override
	public final int getMarkerLayout() {
		return R.layout.blob_position_marker_karaoke;
	}

	@Override
	public final int getMarkerColor() {
		return R.color.blobPositionKaraokeDefault;
	}
	
	@Override
	public final void onPlaybackCompleted() {
		this.isPlaying = false;
		// Makes the next start seek to the start of whichever page is current by then.
		this.isPageTurnPending = true;
		((ImageView)this.findViewById(R.id.blob_btn_playpause)).setImageResource(R.drawable.icon_play);
		
		// Does the next page start the read-it-yourself part?
		int currentPageIndex = this.pager.getCurrentItem();
		if (currentPageIndex + 1 < this.pages.size()) {
			KaraokePage nextPage = (KaraokePage)this.pages.get(currentPageIndex + 1);
			
			if (nextPage.startsReadItYourself) {
				// Turns to that page and stops the ticking before showing the dialog.
				this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
				this.timer.cancel();
				this.timer = null;
				
				ReadItYourselfDialog dialog = ReadItYourselfDialog.create();
				
				dialog.show(this.getFragmentManager(), "dialog");
			}
		}
		
		// Stops the ticking on every completion; onPause skips it once isPlaying is false.
		this.stopPositionTimer();
	}

	@Override
	public void onClick(View view) {
		// Play and restart are handled here only before the answer page, or when there is none;
		// otherwise every click goes to the base class.
		if (this.answerPageIndex == -1 || this.pager.getCurrentItem() < this.answerPageIndex) {
			switch (view.getId()) {
			case R.id.blob_btn_restart:
				if (this.isPlaying) {
					this.pausePlayback();
				}
				// -1 matches no page, so startPlayback always seeks to the current page's start.
				this.pausedPageIndex = -1;
				this.startPlayback();
				((ImageView)this.findViewById(R.id.blob_btn_playpause)).setImageResource(R.drawable.icon_pause);
				break;
			case R.id.blob_btn_playpause:
				try {
					if (this.isPlaying) {
						((ImageView)view).setImageResource(R.drawable.icon_play);
						this.pausePlayback();
					} else {
						((ImageView)view).setImageResource(R.drawable.icon_pause);
						this.startPlayback();
					}
				} catch(Exception ex) {
					ex.toString();
				}

				break;
			default:
				super.onClick(view);
				break;
			}
		} else {
			super.onClick(view);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.pages = new ArrayList(); // replaced in loadPages()
		FragmentManager fm = this.getFragmentManager();
		// After recreation the retained fragment is reused; otherwise a new one is made for the
		// resolved audio path, retained, and added under the same tag.
		Fragment loadedFragmented = fm.findFragmentByTag("karaokeFragment");

		if (loadedFragmented instanceof AudioFragment) {
			this.playerFragment = (AudioFragment)loadedFragmented;
		} else {
			this.playerFragment = AudioFragment.newInstance(this.blob.resolvePath(this.blob.karaoke.audioPath));
			this.playerFragment.setRetainInstance(true);
			fm.beginTransaction().add(this.playerFragment, "karaokeFragment").commit();
		}

		if (savedInstanceState != null) {
			this.isPlaying = savedInstanceState.getBoolean("isPlayingKaraoke", this.isPlaying);
			this.pausedPageIndex = savedInstanceState.getInt("pausedPageIndex", this.pausedPageIndex);
		}

		DeviceUtils.setKeepScreenOn(this, this.isPlaying);
		
		View playPauseButton = findViewById(R.id.blob_btn_playpause);
		playPauseButton.setOnClickListener(this);
		findViewById(R.id.blob_btn_restart).setOnClickListener(this);
		findViewById(R.id.blob_btn_close).setOnClickListener(this);

		if (this.isPlaying) {
			((ImageView)playPauseButton).setImageResource(R.drawable.icon_pause);
		}
		
		this.pager = (ViewPager)this.findViewById(R.id.blob_karaoke_pager);
		this.loadPages();
		
		for (int i = 0; i < this.pages.size(); ++i) {
			KaraokePage page = (KaraokePage)this.pages.get(i);
			
			if (page.startsReadItYourself) {
				this.answerPageIndex = i;
				break;
			}
		}
		
		KaraokePageListener listener = new KaraokePageListener(this);
		this.pager.setOnPageChangeListener(listener);
		this.setPositionCount(this.pages.size());
		// Called directly so the listener also runs for the initial page.
		listener.onPageSelected(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		if (this.isPlaying) {
			this.stopPositionTimer();
			
			// On a configuration change the retained fragment keeps playing and only the timer
			// stops, which onResume restarts. Otherwise playback is paused and the button reset.
			if (!this.isChangingConfigurations()) {
				((ImageView)this.findViewById(R.id.blob_btn_playpause)).setImageResource(R.drawable.icon_play);
				
				this.pausePlayback();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (this.isPlaying) {
			this.startPositionTimer();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isPlayingKaraoke", this.isPlaying);
		outState.putInt("pausedPageIndex", this.pausedPageIndex);
	}
}
