/*
 * Robolectric tests that open each kind of blob screen as the reader does: a bear: link goes to
 * the first page's WebViewClient, and the test builds the activity that the reader started for a
 * result. Each test then drives the screen through the "polar" JavascriptBridge, its buttons or
 * its media player, and checks the views, loaded URLs, activity results and database rows that
 * follow. setUp runs before every test: it gives every media source a 3600 ms duration with no
 * preparation delay, turns "show-help" off and deletes the database file. Time moves only through
 * ReaderTest.settle and by idling the main looper, so each check must come after the step that
 * advances time to it.
 */
package uk.co.dalnotra.reader.ui.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.JavascriptBridge;
import uk.co.dalnotra.reader.core.ReaderActivity;
import uk.co.dalnotra.reader.core.ReaderTest;
import uk.co.dalnotra.reader.core.NotesMarksBridgeTest;
import uk.co.dalnotra.reader.database.InfoDatabaseHelper;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.reader.ui.blob.karaoke.KaraokePage;
import uk.co.dalnotra.reader.ui.blob.karaoke.KaraokeTextView;

@RunWith(RobolectricTestRunner.class)
public class BlobsTest {
    /**
     * The Robolectric application, used for preferences, resources and intents in setUp and in the
     * assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The device plays any media it is given: Robolectric's player stands in for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600, 0));
        // commit() writes the preference at once, before any activity in the test is built and can
        // read it.
        app.getSharedPreferences("reader", 0).edit().putBoolean("show-help", false).commit();
        // The database helper outlives a test: each starts on a new database.
        InfoDatabaseHelper.deleteDatabaseFile(app);
    }

    /** Follows a bear: link in the reader's first page and opens the blob screen it starts. */
    private <T extends Activity> T openFromReader(String blobId, Class<T> kind) throws Exception {
        // The publication code "elt" is also the folder in every module/elt/... path checked below
        // and the key given to PublicationStore.findByCode.
        Intent intent = new Intent(app, ReaderActivity.class).putExtra("fs_publication_code", "elt");
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        // The pager is looked up on the next line, so the reader is given time to settle first.
        ReaderTest.settle(3);
        // The first page is the pager child tagged with Integer 0, inside the fragment tagged
        // "page".
        WebView page = (WebView) ((uk.co.dalnotra.reader.ui.PagesFragment) reader.getFragmentManager().findFragmentByTag("page")).pager.findViewWithTag(Integer.valueOf(0));
        // Calls the page's WebViewClient directly with a bear: URL, standing for a tap on a link
        // in the page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bear://" + blobId);
        // The reader starts the blob screen for a result; under Robolectric it does not run, so
        // the test takes its intent here.
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(kind.getName(), started.getComponent().getClassName());
        // Built from the same intent, the blob screen receives every extra the reader put on it.
        T blob = Robolectric.buildActivity(kind, started).setup().get();
        ReaderTest.settle(3);
        return blob;
    }

    @Test
    public void htmlBlobLoadsItsPageAndServesThePolarBridge() throws Exception {
        BlobHtmlActivity blob = openFromReader("quiz1", BlobHtmlActivity.class);
        // The blob id quiz1 leads to quiz.html in the module's c1 folder.
        assertTrue(shadowOf(blob.webView).getLastLoadedUrl().endsWith("module/elt/c1/quiz.html"));
        JavascriptBridge polar = (JavascriptBridge) shadowOf(blob.webView).getJavascriptInterface("polar");
        polar.setPositionCount(3);
        polar.setCurrentPosition(1);
        // The argument order is max score, then score: (5, 4) stores max_score 5 and score 4, as
        // the query below checks.
        polar.recordAssessment(5, 4);
        ReaderTest.settle(3);
        // The position row gets one child per position, three here from setPositionCount(3).
        assertEquals(3, ((ViewGroup) blob.findViewById(R.id.blob_position_row)).getChildCount());
        // Four right out of five questions.
        assertEquals(1, NotesMarksBridgeTest.count("SELECT * FROM performance WHERE quiz_id = 'quiz1' AND score = 4 AND max_score = 5"));

        // The page shows its button of the bar, hears its click and hides it again.
        polar.showButton("retry");
        ReaderTest.settle(2);
        // The button is found by the same tag that was passed to showButton.
        View retry = blob.findViewById(R.id.blob_button_bar).findViewWithTag("retry");
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // A click reaches the page as a javascript: URL that fires an event named "bear-" plus the
        // button's tag.
        assertTrue(shadowOf(blob.webView).getLastLoadedUrl().contains("initEvent('bear-retry'"));
        polar.hideButton("retry");
        ReaderTest.settle(2);
        // Hiding sets GONE, not INVISIBLE, so the button takes no room in the bar.
        assertEquals(View.GONE, retry.getVisibility());

        polar.closeBlob();
        ReaderTest.settle(2);
        // closeBlob finishes the screen with result code 3.
        assertEquals(3, shadowOf(blob).getResultCode());
        assertTrue(blob.isFinishing());
    }

    @Test
    public void blobLinksOpenChildBlobsOrReturnAPageToTheReader() throws Exception {
        BlobHtmlActivity blob = openFromReader("record", BlobHtmlActivity.class);
        JavascriptBridge polar = (JavascriptBridge) shadowOf(blob.webView).getJavascriptInterface("polar");
        polar.showCaption("Say the numbers");
        ReaderTest.settle(2);
        // showCaption puts its text into the blob_caption view.
        assertEquals("Say the numbers", ((TextView) blob.findViewById(R.id.blob_caption)).getText().toString());
        // "picture" is a blob id, so the link starts a child blob screen for a result rather than
        // returning.
        blob.onLink("picture");
        assertEquals(BlobImageActivity.class.getName(), shadowOf(blob).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The child closes with its button: the parent closes too (4).
        shadowOf(blob).receiveResult(new Intent(app, BlobImageActivity.class), 2, null);
        // A child result of 2 makes the parent finish with result 4.
        assertEquals(4, shadowOf(blob).getResultCode());

        // A fresh screen is opened because the first one has already set its result.
        BlobHtmlActivity other = openFromReader("record", BlobHtmlActivity.class);
        // "p2" is a page link: the screen returns result 5 with the link id as the
        // blob_page_link_id extra.
        other.onLink("p2");
        assertEquals(5, shadowOf(other).getResultCode());
        assertEquals("p2", shadowOf(other).getResultIntent().getStringExtra("blob_page_link_id"));
    }

    @Test
    public void imageAndAnswerImageBlobsShowTheirPictures() throws Exception {
        BlobImageActivity image = openFromReader("picture", BlobImageActivity.class);
        assertEquals("A round orange shape", ((TextView) image.findViewById(R.id.blob_caption)).getText().toString());
        WebView imageView = (WebView) image.findViewById(R.id.blob_html_webview);
        imageView.layout(0, 0, 320, 240);
        // The image page is loaded only once the view has a size, so the test lays it out and
        // dispatches the global layout first.
        imageView.getViewTreeObserver().dispatchOnGlobalLayout();
        ReaderTest.settle(2);
        assertTrue(shadowOf(imageView).getLastLoadDataWithBaseURL().data.contains("background-image:url(pic.png)"));
        // With the base URL at the c2 folder, the relative pic.png in the CSS resolves inside that
        // folder.
        assertTrue(shadowOf(imageView).getLastLoadDataWithBaseURL().baseUrl.endsWith("module/elt/c2/"));

        BlobAnswerImageActivity answer = openFromReader("answer", BlobAnswerImageActivity.class);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.blob_btn_show).getVisibility());
        answer.findViewById(R.id.blob_btn_show).performClick();
        ReaderTest.settle(2);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.blob_btn_hide).getVisibility());
        // Show and hide swap places: after a click on show, only hide is visible.
        assertEquals(View.GONE, answer.findViewById(R.id.blob_btn_show).getVisibility());
        // An image source with an encoded space is placed in the page as it is.
        String question = answer.blob.questionImages.questionImage;
        // The next screen opened for the same id reads this changed value, so the blob object is
        // shared between screens.
        answer.blob.questionImages.questionImage = "q%20a.png";
        BlobAnswerImageActivity encoded = openFromReader("answer", BlobAnswerImageActivity.class);
        // Puts the saved value back as soon as the second screen is built, so later checks see the
        // sample's own image.
        answer.blob.questionImages.questionImage = question;
        assertTrue(shadowOf(encoded.webView).getLastLoadDataWithBaseURL().data.contains("background-image:url(q%20a.png)"));
    }

    @Test
    public void animationBlobLoadsScaledToFit() throws Exception {
        BlobAnimationActivity animation = openFromReader("anim", BlobAnimationActivity.class);
        WebView view = (WebView) animation.findViewById(R.id.blob_html_webview);
        view.layout(0, 0, 200, 300);
        // As with the image blob, the page is loaded only after a layout pass with a size.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        ReaderTest.settle(2);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("module/elt/c2/anim.html"));
    }

    @Test
    public void videoBlobPlaysToTheEnd() throws Exception {
        BlobVideoActivity video = openFromReader("video", BlobVideoActivity.class);
        // The display's part: the surface comes up.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(video.videoView)).getFakeSurfaceHolder();
        // Robolectric creates no surface by itself, so each registered callback is told that the
        // surface exists.
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ReaderTest.settle(5);
        MediaPlayer player = video.mediaPlayer;
        assertNotNull(player);
        assertTrue(player.isPlaying());
        // 4000 ms of looper time passes the 3600 ms duration set in setUp, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        ReaderTest.settle(2);
        assertTrue(!player.isPlaying());
        assertTrue(video.isPaused);
        // Its task done: one of the sample's four, in the library's figure.
        assertEquals(1, NotesMarksBridgeTest.count("SELECT * FROM progress WHERE task_id = 't4'"));
        // The metric is updated later than the progress row, so the loop polls up to 100 settles
        // and stops as soon as it reads 25.
        for (int i = 0; i < 100 && PublicationStore.findByCode("elt").progressMetric != 25; i++) {
            ReaderTest.settle(1);
        }
        assertEquals(25, PublicationStore.findByCode("elt").progressMetric);
    }

    @Test
    public void karaokeFollowsItsAudioAndEndsOnReadItYourself() throws Exception {
        BlobKaraokeActivity karaoke = openFromReader("karaoke", BlobKaraokeActivity.class);
        assertEquals(2, karaoke.pages.size());
        assertTrue(((KaraokePage) karaoke.pages.get(1)).startsReadItYourself);
        // A marker not selected has the colour that the screen gives markers it leaves.
        View second = ((ViewGroup) karaoke.findViewById(R.id.blob_position_row)).getChildAt(1);
        // The marker's background is a ColorDrawable whose colour must equal
        // blobPositionKaraokeDefault.
        assertEquals(app.getResources().getColor(R.color.blobPositionKaraokeDefault), ((ColorDrawable) second.getBackground()).getColor());
        karaoke.findViewById(R.id.blob_btn_playpause).performClick();
        // Polls up to 100 settles until the player fragment is ready and its player is playing.
        for (int i = 0; i < 100 && !(karaoke.playerFragment.ready && karaoke.playerFragment.player.isPlaying()); i++) {
            ReaderTest.settle(1);
        }
        assertTrue(karaoke.playerFragment.player.isPlaying());
        // Each round sleeps 50 ms of real time and advances the looper clock 50 ms: 30 × 50 ms
        // brings the audio to 1500 ms.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // 1.5 s in: "Anna" is said, "How" is being said, on the first page.
        assertEquals(0, karaoke.pager.getCurrentItem());
        // The pager's text view for the first page has the view id 0.
        KaraokeTextView text = (KaraokeTextView) karaoke.pager.findViewById(0);
        assertTrue(text.getText().toString().startsWith("Hello Anna"));
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        android.text.style.ForegroundColorSpan[] said = spanned.getSpans(0, spanned.length(), android.text.style.ForegroundColorSpan.class);
        // end becomes the furthest end of any span in the karaokeSoFar colour, that is, the end of
        // the highlighted text.
        int end = 0;
        for (android.text.style.ForegroundColorSpan span : said) {
            if (span.getForegroundColor() == app.getResources().getColor(R.color.karaokeSoFar)) {
                end = Math.max(end, spanned.getSpanEnd(span));
            }
        }
        // The words said so far are highlighted: "Hello Anna." and "How", not yet "are".
        assertTrue(spanned.subSequence(0, end).toString().contains("Anna"));
        assertTrue(!spanned.subSequence(0, end).toString().contains("are"));
        // 50 more rounds add 2500 ms: 1500 + 2500 = 4000 ms, past the 3600 ms duration, so the
        // audio ends.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        ReaderTest.settle(5);
        // At the end of the audio the pager moves to the second page, and because that page starts
        // read-it-yourself (checked above), a dialog is shown.
        assertEquals(1, karaoke.pager.getCurrentItem());
        assertNotNull(karaoke.getFragmentManager().findFragmentByTag("dialog"));

        // A page whose image cannot be read still follows the audio.
        text.getPageText().imagePath = "missing.png";
        text.setCompoundDrawables(null, null, null, null);
        text.renderPage();
        // Width is exactly 320 and height is unspecified, so the view is measured as it would be
        // for the pager.
        text.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.setMediaPosition(1500);

        // Played again, then ended on the last page: the position ticks stop.
        karaoke.pager.setCurrentItem(0);
        karaoke.findViewById(R.id.blob_btn_playpause).performClick();
        ReaderTest.settle(5);
        karaoke.pager.setCurrentItem(1);
        // Completion is called directly while the pager is on the last page.
        karaoke.onPlaybackCompleted();
        ReaderTest.settle(5);
        Thread.sleep(200);
        // isIdle is false while any task is due on the main looper, so a position update that kept
        // posting itself would fail here.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void recordingIsWrittenThenPlayedBackAndThePageIsTold() throws Exception {
        BlobHtmlActivity blob = openFromReader("record", BlobHtmlActivity.class);
        JavascriptBridge polar = (JavascriptBridge) shadowOf(blob.webView).getJavascriptInterface("polar");
        // The recording's name "numbers" names its files in the recordings folder: numbers.new
        // while recording and numbers.m4a after it.
        polar.startRecording("numbers");
        ReaderTest.settle(5);
        File recordings = blob.getAssetSource().getRecordingsDir();
        // The microphone's part: the recorder's output file fills up.
        FileOutputStream out = new FileOutputStream(new File(recordings, "numbers.new"));
        // A few bytes stand for the recorder's output, so the file is not empty when recording
        // stops.
        out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        polar.stopRecording();
        ReaderTest.settle(5);
        // Stopping turns numbers.new into numbers.m4a.
        assertTrue(new File(recordings, "numbers.m4a").isFile());
        polar.nativeRecordingIsAvailable("numbers", "cb1");
        ReaderTest.settle(2);
        // The callback id cb1 is sent back unchanged, with true for a recording that exists.
        assertEquals("javascript:window.polar.recordingIsAvailableResponse(\"cb1\", true)", shadowOf(blob.webView).getLastLoadedUrl());

        polar.playRecording("numbers");
        ReaderTest.settle(5);
        // 4000 ms passes the 3600 ms media duration, so playback of the recording ends and the
        // page gets bear-audio-finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        ReaderTest.settle(5);
        assertTrue(shadowOf(blob.webView).getLastLoadedUrl().contains("bear-audio-finished"));
    }
}
