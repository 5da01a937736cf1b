/*
 * Checks the launcher path. The package's launch intent must resolve to LoginActivity, which shows
 * the splash logo with the start button gone. It must then go on to ReaderActivity on the elt
 * publication and finish itself.
 */
package uk.co.dalnotra.reader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dalnotra.elt.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /** Waits for the activity the app starts next, letting background tasks and the main looper run. */
    static Intent nextStarted(Application app) throws InterruptedException {
        Intent next = null;
        // Polls up to 60 times, 100 ms apart (about 6 s). Sleeping lets background threads run and
        // idling the main looper runs what they post, before each check for a started activity.
        // Returns null if nothing starts.
        for (int wait = 0; next == null && wait < 60; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void launcherShowsSplashThenOpensTheReaderOnElt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard_pub_logo).getVisibility());
        // The start button is gone on the splash, since the reader opens without any user step.
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_btn_start).getVisibility());

        Intent next = nextStarted(app);
        assertNotNull(next);
        assertEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("elt", next.getStringExtra("fs_publication_code"));
        // Finishing removes the splash from the back stack once the reader is opened.
        assertTrue(activity.isFinishing());
    }
}
