/*
 * Drives ReaderActivity through Robolectric for the publication code "elt". Each test builds the
 * activity from an intent and lets its background work finish with settle. It then acts on the
 * page pager, the web view clients, menus, dialogs and the overflow popup. Finally it checks which
 * activities were started, what went into shared preferences and what went into the database. open
 * resets the help preference and deletes the database file before each build, so no test sees
 * another's notes or marks. Other test classes reuse settle whenever they wait on asynchronous
 * work.
 */
package uk.co.dalnotra.reader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.InfoDatabaseHelper;
import uk.co.dalnotra.reader.ui.ContentsFragment;
import uk.co.dalnotra.reader.ui.ContentsListAdapter;
import uk.co.dalnotra.reader.ui.ImageRadioGroup;
import uk.co.dalnotra.reader.ui.NoteEditorFragment;
import uk.co.dalnotra.reader.ui.PagesFragment;
import uk.co.dalnotra.reader.ui.ChapterRow;
import uk.co.dalnotra.reader.ui.blob.BlobHelpActivity;
import uk.co.dalnotra.reader.ui.blob.BlobHtmlActivity;
import uk.co.dalnotra.reader.ui.blob.BlobImageActivity;
import uk.co.dalnotra.reader.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * The Robolectric application, used to read shared preferences and to see which activities
     * were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets background work and the main looper run, rounds times. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // The sleep gives background threads time to post their results; idle then runs
            // everything queued on the main looper. So 5 rounds wait at least 100 ms plus whatever
            // the looper had queued.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The reader as the start opens it, with the first-run help already seen unless asked for. */
    ActivityController<ReaderActivity> open(boolean help, String pageId) throws Exception {
        // commit writes synchronously, so the activity built below already sees the value. With
        // true, the activity starts the help screen as it is created, as
        // helpOpensOnFirstRunUntilItsBoxIsCleared relies on.
        app.getSharedPreferences("reader", 0).edit().putBoolean("show-help", help).commit();
        // The database helper outlives a test: each starts on a new database.
        InfoDatabaseHelper.deleteDatabaseFile(app);
        // The publication code picks the module to read. page_id, when present, asks for that page
        // to be shown.
        Intent intent = new Intent(app, ReaderActivity.class).putExtra("fs_publication_code", "elt");
        if (pageId != null) {
            intent.putExtra("page_id", pageId);
        }
        // setup takes the activity through create, start and resume, and settle then lets its page
        // loading finish.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        settle(5);
        return controller;
    }

    static PagesFragment pages(ReaderActivity reader) {
        // The pages fragment is added under the tag "page"; the cast fails if any other fragment
        // holds that tag.
        return (PagesFragment) reader.getFragmentManager().findFragmentByTag("page");
    }

    static WebView pageView(ReaderActivity reader, int index) {
        // Each page's web view is tagged with its Integer position in the pager, so index 2 finds
        // the third page. The result is null while that page has no view.
        return (WebView) pages(reader).pager.findViewWithTag(Integer.valueOf(index));
    }

    @Test
    public void pagesSwipeAndTheLastPageReadIsKept() throws Exception {
        ActivityController<ReaderActivity> controller = open(false, null);
        ReaderActivity reader = controller.get();
        PagesFragment pages = pages(reader);
        // The module has five pages, and the first one loads chapter 1's p1.html.
        assertEquals(5, pages.pager.getAdapter().getCount());
        assertEquals(0, pages.pager.getCurrentItem());
        assertTrue(shadowOf(pageView(reader, 0)).getLastLoadedUrl().endsWith("module/elt/c1/p1.html"));

        pages.pager.setCurrentItem(2);
        settle(5);
        // Pausing and stopping after moving to index 2 makes the activity save that page's id,
        // "p3", under "current_page" in the publication's own "pub.elt" preferences.
        controller.pause().stop();
        assertEquals("p3", app.getSharedPreferences("pub.elt", 0).getString("current_page", null));

        // Rotation: the new activity shows the same page.
        ActivityController<ReaderActivity> again = open(false, "p3");
        // recreate stands for a rotation. The rebuilt activity, opened with page_id "p3", must
        // land on index 2.
        again.recreate();
        settle(5);
        assertEquals(2, pages(again.get()).pager.getCurrentItem());
    }

    @Test
    public void linksGoToPagesBlobsFilesAndTheWebAndBackWalksHistory() throws Exception {
        ReaderActivity reader = open(false, null).get();
        WebView page = pageView(reader, 0);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bear://p4"));
        settle(2);
        assertEquals(3, pages(reader).pager.getCurrentItem());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bear://picture"));
        assertEquals(BlobImageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bearfile://c1/numbers.txt");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/");
        assertEquals("https://example.org/", shadowOf(app).getNextStartedActivity().getDataString());

        // The first back press returns to the page shown before the link jump, index 0. The
        // second, with no history left, asks to exit; confirming finishes with result code 2.
        reader.onBackPressed();
        settle(2);
        assertEquals(0, pages(reader).pager.getCurrentItem());
        reader.onBackPressed();
        settle(2);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2);
        assertEquals(2, shadowOf(reader).getResultCode());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void contentsListChaptersAndOpenTheirDetails() throws Exception {
        ReaderActivity reader = open(false, null).get();
        // The quiz of chapter 1 done: one of its three tasks.
        WebView page = pageView(reader, 0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bear://quiz1");
        // The quiz is started for a result. Building that activity from the captured intent gives
        // the quiz's web view, whose "polar" JavaScript interface marks a task done just as the
        // page script would.
        Intent quiz = shadowOf(reader).getNextStartedActivityForResult().intent;
        WebView quizPage = (WebView) Robolectric.buildActivity(BlobHtmlActivity.class, quiz).setup().get().findViewById(R.id.blob_html_webview);
        ((JavascriptBridge) shadowOf(quizPage).getJavascriptInterface("polar")).markTaskAsDone();
        settle(5);

        reader.findViewById(R.id.buttonbar_toggle).performClick();
        settle(2);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.contents_container).getVisibility());
        assertFalse(reader.findViewById(R.id.chapter_details_container).isShown());
        ListView contents = (ListView) reader.getFragmentManager().findFragmentByTag("contents").getView().findViewById(android.R.id.list);
        // Header rows are not chapters, so they are taken off the adapter's count.
        int chapters = contents.getAdapter().getCount() - contents.getHeaderViewsCount();
        assertEquals(2, chapters);
        // The first chapter row's bar counts tasks: 3 in all, 1 done after the quiz.
        ProgressBar bar = (ProgressBar) contents.getAdapter().getView(contents.getHeaderViewsCount(), null, contents).findViewById(R.id.contents_progress_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3, bar.getMax());
        assertEquals(1, bar.getProgress());
        // The list's view made again (as on return from the back stack) holds each chapter once.
        android.app.Fragment contentsFragment = reader.getFragmentManager().findFragmentByTag("contents");
        // Detaching and then attaching destroys and rebuilds the fragment's view. The chapter
        // count must stay 2 and not be doubled by rows being added a second time.
        reader.getFragmentManager().beginTransaction().detach(contentsFragment).commit();
        settle(2);
        reader.getFragmentManager().beginTransaction().attach(contentsFragment).commit();
        settle(2);
        contents = (ListView) contentsFragment.getView().findViewById(android.R.id.list);
        assertEquals(2, contents.getAdapter().getCount() - contents.getHeaderViewsCount());
        // A list made before any page is shown binds its selected row.
        ChapterRow first = new ChapterRow((ContentsFragment) contentsFragment);
        first.chapter = Manifest.open(reader.getAssetSource()).chapters.get(0);
        assertNotNull(new ContentsListAdapter(reader, java.util.Arrays.asList(first)).getView(0, null, contents));
        // One press closes the contents, one opens them again.
        reader.findViewById(R.id.buttonbar_toggle).performClick();
        settle(2);
        assertFalse(reader.findViewById(R.id.contents_container).isShown());
        reader.findViewById(R.id.buttonbar_toggle).performClick();
        settle(2);

        // Row 0 is the open chapter, with its expand button; the go button of chapter 2 opens its first page.
        View second = contents.getAdapter().getView(contents.getHeaderViewsCount() + 1, null, contents);
        second.findViewById(R.id.contents_list_go).performClick();
        settle(2);
        // Chapter 2's first page sits at index 3, and choosing it closes the contents.
        assertEquals(3, pages(reader).pager.getCurrentItem());
        assertFalse(reader.findViewById(R.id.contents_container).isShown());

        reader.findViewById(R.id.buttonbar_toggle).performClick();
        settle(2);
        View current = contents.getAdapter().getView(contents.getHeaderViewsCount() + 1, null, contents);
        // Now that chapter 2 is open, its row's expand button opens the chapter details fragment.
        current.findViewById(R.id.contents_list_expand_chapter).performClick();
        settle(2);
        ListView details = (ListView) reader.getFragmentManager().findFragmentByTag("chapter_details").getView().findViewById(android.R.id.list);
        // Heading, one chunk ("At home"), heading for notes.
        assertEquals(3, details.getAdapter().getCount());
        assertTrue(reader.findViewById(R.id.chapter_details_container).isShown());
    }

    @Test
    public void textSizeIsSavedAndPagesGetItsStylesheet() throws Exception {
        ReaderActivity reader = open(false, null).get();
        // The settings dialog offers five text sizes. Clicking the fifth stores a grade offset of
        // 2, and the stylesheet stream for that offset holds "130%".
        shadowOf(reader).clickMenuItem(R.id.menu_settings);
        settle(2);
        ImageRadioGroup sizes = (ImageRadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.grade_chooser);
        assertEquals(5, sizes.getChildCount());
        sizes.getChildAt(4).performClick();
        assertEquals(2, app.getSharedPreferences("reader", 0).getInt("grade-offset", 0));
        InputStream css = reader.getGradeOffsetStream();
        assertTrue(FileUtils.readStream(css).contains("130%"));
    }

    @Test
    public void overflowMenuListsItemsAndBlobsAndThePinOpensTheDevMenu() throws Exception {
        ReaderActivity reader = open(false, null).get();
        reader.findViewById(R.id.buttonbar_overflow).performClick();
        settle(2);
        ListView menu = reader.overflowPopup.getListView();
        int count = menu.getAdapter().getCount();
        // notes, page marks, text size, the manifest's help entry, credits, reset
        assertEquals(6, count);
        // Position 3 is the manifest's help entry, and it starts BlobHelpActivity.
        shadowOf(menu).performItemClick(3);
        assertEquals(BlobHelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        reader.findViewById(R.id.buttonbar_overflow).performClick();
        settle(2);
        assertTrue(reader.overflowPopup.isShowing());
        reader.overflowPopup.dismiss();

        // A long press on the button bar asks for a pin. Once this pin is accepted, the overflow
        // shows a nine-item developer list whose first item reports the publication code.
        reader.findViewById(R.id.buttonbar).performLongClick();
        settle(2);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(pin).getView()).setText("6830");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(2);
        ListView dev = reader.overflowPopup.getListView();
        assertEquals(9, dev.getAdapter().getCount());
        shadowOf(dev).performItemClick(0);
        settle(2);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(info).getMessage().toString().contains("Publication code: elt"));
    }

    @Test
    public void helpOpensOnFirstRunUntilItsBoxIsCleared() throws Exception {
        open(true, null);
        // With show-help true, opening the reader starts BlobHelpActivity. Its auto-show box
        // starts checked, and clearing the box stores false.
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(BlobHelpActivity.class.getName(), help.getComponent().getClassName());
        BlobHelpActivity helpScreen = Robolectric.buildActivity(BlobHelpActivity.class, help).setup().get();
        android.widget.CheckBox box = (android.widget.CheckBox) helpScreen.findViewById(R.id.blob_help_auto_show);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(app.getSharedPreferences("reader", 0).getBoolean("show-help", true));

        Intent intent = new Intent(app, ReaderActivity.class).putExtra("fs_publication_code", "elt");
        Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        // The earlier getNextStartedActivity took the help intent off the queue, so null here
        // means this second start launched nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resetFromTheOverflowWipesEverythingAndStartsAgain() throws Exception {
        ReaderActivity reader = open(false, null).get();
        // State to be wiped: a note on page index 2, a stored grade offset and a file in the
        // recordings directory.
        pages(reader).pager.setCurrentItem(2);
        settle(5);
        reader.findViewById(R.id.buttonbar_add_note).performClick();
        settle(5);
        NoteEditorFragment editor = (NoteEditorFragment) reader.getFragmentManager().findFragmentByTag("note_editor");
        ((EditText) editor.getView().findViewById(R.id.note_editor_text)).setText("Numbers");
        editor.getView().findViewById(R.id.note_editor_btn_done).performClick();
        settle(10);
        assertEquals(1, NotesMarksBridgeTest.count("SELECT * FROM notes"));
        app.getSharedPreferences("reader", 0).edit().putInt("grade-offset", 2).commit();
        File recording = new File(reader.getAssetSource().getRecordingsDir(), "answer.m4a");
        assertTrue(recording.createNewFile());

        reader.findViewById(R.id.buttonbar_overflow).performClick();
        settle(2);
        // Position 5 is reset. Confirming it starts LoginActivity, finishes the reader, empties
        // both preference files, deletes the recording and drops the cached manifest.
        shadowOf(reader.overflowPopup.getListView()).performItemClick(5);
        settle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(5);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
        assertTrue(app.getSharedPreferences("reader", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("pub.elt", 0).getAll().isEmpty());
        assertFalse(recording.exists());
        assertNull(Manifest.cachedInstance);

        // A new start: no notes, and the first-run help again.
        Robolectric.buildActivity(ReaderActivity.class, new Intent(app, ReaderActivity.class).putExtra("fs_publication_code", "elt")).setup();
        settle(5);
        assertEquals(BlobHelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, NotesMarksBridgeTest.count("SELECT * FROM notes"));
    }
}
