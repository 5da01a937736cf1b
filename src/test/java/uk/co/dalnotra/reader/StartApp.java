/*
 * Drives the app end to end in Robolectric, with test hosts for the web server and billing, and
 * walks from screen to screen by catching each activity the previous one starts. Each screen goes
 * through show, which prints the view tree by way of print and writes a PNG; native graphics mode
 * is what lets draw produce real pixels.
 */
package uk.co.dalnotra.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.DownloadReceiver;
import uk.co.dalnotra.reader.core.PublicationListActivity;
import uk.co.dalnotra.stubs.BillingHost;
import uk.co.dalnotra.stubs.StandInServer;

/**
 * Starts the app as a home screen does, with Robolectric as the host: the launcher activity from
 * the manifest, then each activity it opens, then the library as the download notification opens
 * it. Prints every screen's views and saves a PNG of it under target/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The hosts' parts: the app's web server (stand-in) on the address of the app's setting,
        // and Google Play's billing service (stand-in).
        StandInServer server = new StandInServer(Uri.parse(app.getString(R.string.default_mobapi_endpoint)).getPort(), new File("src/main/assets/module"));
        BillingHost.install(app);
        // The first activity is the one the manifest names for the package's launch intent, loaded
        // by its class name.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // At most three screens are shown, and the walk stops early when a screen starts no
        // activity.
        for (int screen = 1; activity != null && screen <= 3; screen++) {
            show(activity, screen);
            Intent next = null;
            // Each wait sleeps 100 ms and then idles the main looper so posted work runs, up to 50
            // times, about 5 seconds per screen.
            for (int wait = 0; next == null && wait < 50; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // The library, as a click on the system's download notification opens it.
        new DownloadReceiver().onReceive(app, new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED"));
        // The receiver is expected to have started the library activity, whose intent is taken
        // from the application's list of started activities.
        Intent library = shadowOf(app).getNextStartedActivity();
        Activity libraryScreen = Robolectric.buildActivity(PublicationListActivity.class, library).setup().get();
        // Thirty idles of 50 ms, about 1.5 seconds, give the library's loads time to finish before
        // it is drawn.
        for (int wait = 0; wait < 30; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show(libraryScreen, 4);
        server.stop();
    }

    static void show(Activity activity, int screen) throws Exception {
        // Idling first runs pending layout and posted work before the tree is printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + screen + ": " + activity.getClass().getName());
        print(root, "");
        // Each side is at least 1 pixel because a bitmap cannot be created with a zero size, which
        // a view that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + png);
    }

    static void print(View view, String indent) {
        // Only positive ids are looked up, since a view without an id has -1 and no resource name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Visible views get no tag; the others are marked gone or invisible.
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + shown);
        if (view instanceof ViewGroup) {
            // Children print two spaces deeper than their parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
