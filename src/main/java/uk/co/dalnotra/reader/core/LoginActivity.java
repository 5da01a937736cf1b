/*
 * Shows the login screen and also acts as an expansion-download client. onCreate either finishes
 * at once or inflates the layout, binds the views, initialises DeviceUtils, hides the start button
 * and starts a LoginDelayTask. onDownloadStateChanged turns a state code into panel visibility,
 * progress-bar mode and the action-button label, except for state 5, which starts an
 * ExpansionValidationTask instead. onDownloadProgress fills the speed, time, percent and progress
 * views. The view fields are set only in onCreate's non-finishing branch, so both callbacks depend
 * on that branch having run.
 */
package uk.co.dalnotra.reader.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.download.ExpansionDownloadManager;
import uk.co.dalnotra.reader.download.Downloader;
import uk.co.dalnotra.reader.util.DeviceUtils;

/**
 * Login screen; the two downloader-client callbacks also drive the status text, panels, action
 * button and progress views.
 */
public class LoginActivity extends Activity implements
        IDownloaderClient {
	   /**
	    * Last state whose text was shown; it starts at 0, so a first call with state 0 leaves the
	    * status text unchanged.
	    */
	   private int downloadState;
       TextView statusText;
       private TextView progressText;
       private TextView percentText;
       private TextView speedText;
       private TextView timeText;
       private ProgressBar progressBar;
       /**
        * Set from the local of the same name at the end of onDownloadStateChanged.
        */
       private boolean paused;
       Button actionButton;
       View primaryPanel, secondaryPanel;
       /**
        * Static, so expansionFiles is shared by every LoginActivity instance; destroyed becomes true
        * once onDestroy runs.
        */
       static List expansionFiles = new ArrayList();		boolean destroyed;	
	private Downloader downloader;
	public LoginActivity()
	{	
		// Each activity instance gets its own ExpansionDownloadManager.
		downloader = new ExpansionDownloadManager();
	}
	
    @Override
    public final void onDownloadStateChanged(int newState)
    {
        // The status text is rewritten only when the state differs from the last one, so repeated
        // reports of the same state cost nothing.
        if (downloadState != newState) {
            downloadState = newState;
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
        // Defaults are the primary panel shown and the secondary panel hidden; only cases 8, 9,
        // 15, 16, 18 and 19 change them.
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        // Every branch assigns both locals, and default covers unlisted codes as paused and
        // indeterminate. For example, state 8 hides the primary panel, shows the secondary one and
        // sets the resume label.
        switch (newState) {
            case 1:
                paused = false;
                indeterminate = true;
                break;
            case 2:
            case 3:
                paused = false;
                indeterminate = true;
                break;
            case 4:
                paused = false;
                indeterminate = false;
                break;
            // Returns before the panel, progress-bar and button updates, so they keep their
            // earlier values; the status text has already been updated above.
            case 5:
                (new ExpansionValidationTask(this)).execute(new Object());	return;
            case 7:
                paused = true;
                indeterminate = false;
                break;
            case 8:
            case 9:
                paused = true;
                indeterminate = false;
                showDashboard = false;
                showCellMessage = true;
                break;
            case 12:
            case 14:
                paused = true;
                indeterminate = false;
                break;
            case 15:
            case 16:
            case 18:
            case 19:
                paused = true;
                indeterminate = false;
                showDashboard = false;
                break;
            default:
                paused = true;
                indeterminate = true;
        }
        
        // Visibility is set only when it differs from the current value.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (primaryPanel.getVisibility() != newDashboardVisibility) {
        	primaryPanel.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (secondaryPanel.getVisibility() != cellMessageVisibility) {
        	secondaryPanel.setVisibility(cellMessageVisibility);
        }
        progressBar.setIndeterminate(indeterminate);
        this.paused = paused;
        
        // Resume text while paused, pause text otherwise.
        actionButton.setText(paused ? R.string.text_button_resume : R.string.text_button_pause);
    }

	@Override
	public final void onDownloadProgress(DownloadProgressInfo progress) {
        speedText.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        timeText.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));
        
        // Shifting total and progress right by 8 divides both by 256, which keeps the ratio and
        // fits large byte counts into ProgressBar's int range; a total of 1,000,000,000 becomes a
        // max of 3,906,250.
        progressBar.setMax((int)(progress.mOverallTotal >> 8));
        progressBar.setProgress((int)(progress.mOverallProgress >> 8)); //Progress bar is stupid and only supports int
        // Uses the unshifted longs with integer division, so 512,000 of 1,024,000 gives "50%" and
        // fractions are truncated.
        percentText.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        progressText.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}

    @Override
    public void onActivityResult(int request, int result, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String packageName = getIntent().getStringExtra("packageName");
        // A missing extra gives null and so counts as not launched from this package.
        boolean fromSelf = packageName != null &&	packageName.equals(getPackageName());
		getIntent();
		// When the launch did not name this package and other activities are below this one in its
		// task, the activity closes without inflating views.
		if (!fromSelf && !isTaskRoot())
        {
            finish();
        }
        else
        {
        	// The layout must be inflated before any findViewById call below can return these
        	// views.
        	setContentView(R.layout.activity_login);
        	final View startButton = findViewById(R.id.dashboard_btn_start);
	        startButton.setOnClickListener(new LoginButtonListener(this));
	        View logo = findViewById(R.id.dashboard_pub_logo);
			logo.setVisibility(View.VISIBLE);
	        statusText = (TextView) findViewById(R.id.download_status_text);
	        progressText = (TextView) findViewById(R.id.download_progress_text);
	        percentText = (TextView) findViewById(R.id.download_percent_text);
	        speedText = (TextView) findViewById(R.id.download_speed_text);
	        timeText = (TextView) findViewById(R.id.download_time_text);
	        progressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
	        actionButton = (Button) findViewById(R.id.download_action_button);
	        primaryPanel = findViewById(R.id.download_primary_panel);
	        secondaryPanel = findViewById(R.id.download_secondary_panel);
	        DeviceUtils.initResources();
	        // The button has its listener attached but is hidden before LoginDelayTask starts with
	        // this activity.
	        startButton.setVisibility(View.GONE);
            LoginDelayTask loginTask = new LoginDelayTask(this);
	        loginTask.execute();
        }
    }

    /**
     * Stops a running expansion check: the check ends at its next chunk.
     */
    static void cancelValidation(LoginActivity activity) {
        activity.destroyed = true;
    }

    @Override
    protected void onDestroy() {
		// Same flag that cancelValidation sets, so a running expansion check also stops when the
		// activity is destroyed.
		destroyed = true;
        super.onDestroy();
    }

    /**
     * onStart and onStop only call the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }	
}
