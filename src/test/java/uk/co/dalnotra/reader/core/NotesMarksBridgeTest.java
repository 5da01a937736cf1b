/*
 * Exercises the reader's page-script bridge and its notes and page-mark screens against the real
 * database, with each test opening a ReaderActivity through ReaderTest. Bridge replies are checked
 * through the javascript: URL that the page loaded last. Database writes complete after the UI
 * action returns, so count and waitFor run SQL through DatabaseGateway.rawQuery and poll until the
 * row count is reached, settling between tries.
 */
package uk.co.dalnotra.reader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.DatabaseGateway;
import uk.co.dalnotra.reader.ui.NoteEditorFragment;
import uk.co.dalnotra.reader.ui.PageMarkRadioGroup;

@RunWith(RobolectricTestRunner.class)
public class NotesMarksBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the row count of a raw query and closes the cursor, so that repeated polling leaves
     * no cursors open.
     */
    public static int count(String sql, String... args) {
        Cursor cursor = DatabaseGateway.rawQuery(sql, args);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static void waitFor(String sql, int expected, String... args) throws InterruptedException {
        // Tries up to 200 times; the final assert then reports the actual count if it never
        // matched.
        for (int i = 0; i < 200 && count(sql, args) != expected; i++) {
            ReaderTest.settle(1);
        }
        assertEquals(expected, count(sql, args));
    }

    @Test
    public void pageScriptsStoreDataPerLevelAndGetReplies() throws Exception {
        ReaderActivity reader = new ReaderTest().open(false, null).get();
        WebView page = ReaderTest.pageView(reader, 0);
        // Fetches the bridge from the WebView's shadow under the name polar, the same object that
        // the window.polar replies below address.
        JavascriptBridge polar = (JavascriptBridge) shadowOf(page).getJavascriptInterface("polar");
        polar.setData("page", "name", "Anna");
        polar.setData("publication", "name", "Everyone");
        // Page-level data is stored in the reader preferences under code, level tag, page and
        // name, for example elt:pge:p1:name.
        assertEquals("Anna", app.getSharedPreferences("reader", 0).getString("elt:pge:p1:name", null));
        polar.nativeGetData("page", "name", "cb1");
        ReaderTest.settle(2);
        // The publication-level value Everyone did not replace the page-level Anna, so each level
        // keeps its own key.
        assertEquals("javascript:window.polar.getDataResponse(\"cb1\", \"Anna\")", shadowOf(page).getLastLoadedUrl());
        polar.delData("page", "name");
        polar.nativeGetData("page", "name", "cb2");
        ReaderTest.settle(2);
        // After delData the reply carries undefined rather than an empty string, so a script can
        // tell that the value is missing.
        assertEquals("javascript:window.polar.getDataResponse(\"cb2\", undefined)", shadowOf(page).getLastLoadedUrl());

        polar.recordSelfEvaluationResponse(1, 4);
        polar.nativeRetrieveSelfEvaluationResponses("cb3");
        ReaderTest.settle(2);
        // Self-evaluation answers come back as a JSON object that maps question to answer, both as
        // strings: 1 and 4 become {"1":"4"}.
        assertEquals("javascript:window.polar.retrieveSelfEvaluationJS(\"cb3\",{\"1\":\"4\"})", shadowOf(page).getLastLoadedUrl());

        polar.nativeGetTaskStatuses("[\"t1\"]", "cb4");
        // Polls up to 100 rounds for a URL naming cb4; only the start of the reply is checked.
        for (int i = 0; i < 100 && !shadowOf(page).getLastLoadedUrl().contains("cb4"); i++) {
            ReaderTest.settle(1);
        }
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.polar.getTaskStatusesResponse(\"cb4\","));
    }

    @Test
    public void noteIsAddedEditedListedOpenedAndDeleted() throws Exception {
        ReaderActivity reader = new ReaderTest().open(false, null).get();
        reader.findViewById(R.id.buttonbar_add_note).performClick();
        ReaderTest.settle(5);
        NoteEditorFragment editor = (NoteEditorFragment) reader.getFragmentManager().findFragmentByTag("note_editor");
        ((EditText) editor.getView().findViewById(R.id.note_editor_text)).setText("  Learn the numbers  ");
        editor.getView().findViewById(R.id.note_editor_btn_done).performClick();
        waitFor("SELECT * FROM notes WHERE note = ? AND page_id = ?", 1, "Learn the numbers", "p1");
        // Pressing Done also removes the editor fragment.
        assertNull(reader.getFragmentManager().findFragmentByTag("note_editor"));

        // Moving to item 3 first means a later return to item 0 can only come from the note's page
        // button.
        ReaderTest.pages(reader).pager.setCurrentItem(3);
        ReaderTest.settle(3);
        shadowOf(reader).clickMenuItem(R.id.menu_notes);
        ReaderTest.settle(10);
        ListView notes = (ListView) reader.getFragmentManager().findFragmentByTag("notes").getView().findViewById(android.R.id.list);
        assertEquals(1, notes.getAdapter().getCount());
        // The page button goes to the note's page and closes the list.
        notes.getAdapter().getView(0, null, notes).findViewById(R.id.note_view_page_button).performClick();
        ReaderTest.settle(3);
        assertEquals(0, ReaderTest.pages(reader).pager.getCurrentItem());
        assertNull(reader.getFragmentManager().findFragmentByTag("notes"));

        // From the list, a row opens the note in the editor; Delete removes it.
        shadowOf(reader).clickMenuItem(R.id.menu_notes);
        ReaderTest.settle(10);
        notes = (ListView) reader.getFragmentManager().findFragmentByTag("notes").getView().findViewById(android.R.id.list);
        // Clicking the row reopens the note, which must show its saved, trimmed text.
        notes.performItemClick(null, 0, 0);
        ReaderTest.settle(5);
        editor = (NoteEditorFragment) reader.getFragmentManager().findFragmentByTag("note_editor");
        assertEquals("Learn the numbers", ((EditText) editor.getView().findViewById(R.id.note_editor_text)).getText().toString());
        editor.getView().findViewById(R.id.note_editor_btn_delete).performClick();
        waitFor("SELECT * FROM notes", 0);
    }

    @Test
    public void blankNoteIsDiscardedOnClose() throws Exception {
        ReaderActivity reader = new ReaderTest().open(false, null).get();
        reader.findViewById(R.id.buttonbar_add_note).performClick();
        ReaderTest.settle(5);
        // Opening the editor already inserts an empty note row, which back must remove because the
        // text stayed blank.
        assertEquals(1, count("SELECT * FROM notes"));
        reader.onBackPressed();
        waitFor("SELECT * FROM notes", 0);

        // A failed note query gives the editor no cursor: it stays open and empty.
        reader.findViewById(R.id.buttonbar_add_note).performClick();
        ReaderTest.settle(5);
        NoteEditorFragment editor = (NoteEditorFragment) reader.getFragmentManager().findFragmentByTag("note_editor");
        // Calling the loader callback with a null cursor, as a failed query would, must leave the
        // editor open with empty text.
        editor.onLoadFinished(null, null);
        assertEquals("", ((EditText) editor.getView().findViewById(R.id.note_editor_text)).getText().toString());
    }

    @Test
    public void marksAreSetListedByTypeAndRemoved() throws Exception {
        ReaderActivity reader = new ReaderTest().open(false, null).get();
        reader.findViewById(R.id.buttonbar_add_mark).performClick();
        ReaderTest.settle(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the mark dialog sets mark type 0 on page p1.
        shadowOf(dialog).clickOnItem(0);
        waitFor("SELECT * FROM pagemarks WHERE page_id = ? AND mark = 0", 1, "p1");
        // The same type again clears it.
        reader.findViewById(R.id.buttonbar_add_mark).performClick();
        ReaderTest.settle(10);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitFor("SELECT * FROM pagemarks", 0);
        reader.findViewById(R.id.buttonbar_add_mark).performClick();
        ReaderTest.settle(10);
        // Type 2 is set now, so the dialog opened next has a set row to highlight.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        waitFor("SELECT * FROM pagemarks WHERE mark = 2", 1);
        // The set type stands out, and both labels stay readable.
        reader.findViewById(R.id.buttonbar_add_mark).performClick();
        ReaderTest.settle(10);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = dialog.getListView();
        View set = types.getAdapter().getView(2, null, types);
        View unset = types.getAdapter().getView(0, null, types);
        int setBackground = ((ColorDrawable) set.getBackground()).getColor();
        int unsetBackground = ((ColorDrawable) unset.getBackground()).getColor();
        assertNotEquals(setBackground, unsetBackground);
        for (View row : new View[] {set, unset}) {
            int label = ((TextView) row.findViewById(R.id.mark_list_item_text)).getCurrentTextColor();
            // The label must be more than 0.5 brighter than its background in luminance, on both
            // the set row and the unset row.
            assertTrue(Color.luminance(label) - Color.luminance(((ColorDrawable) row.getBackground()).getColor()) > 0.5);
        }
        dialog.dismiss();

        // Item 4 is away from page p1, so the return to item 0 below shows that the list click
        // navigated.
        ReaderTest.pages(reader).pager.setCurrentItem(4);
        ReaderTest.settle(3);
        shadowOf(reader).clickMenuItem(R.id.menu_pagemarks);
        ReaderTest.settle(10);
        View listing = reader.getFragmentManager().findFragmentByTag("pagemarks").getView();
        ListView marks = (ListView) listing.findViewById(android.R.id.list);
        assertEquals(2, marks.getAdapter().getCount());
        PageMarkRadioGroup filter = (PageMarkRadioGroup) listing.findViewById(R.id.pagemark_chooser);
        // Chooser child 1 empties the list and child 3 brings back both rows, so the filter
        // changes what the adapter holds.
        filter.getChildAt(1).performClick();
        ReaderTest.settle(5);
        assertEquals(0, marks.getAdapter().getCount());
        filter.getChildAt(3).performClick();
        ReaderTest.settle(5);
        assertEquals(2, marks.getAdapter().getCount());

        // Clicking row 1 jumps the pager back to item 0, where the mark was set.
        marks.getAdapter().getView(1, null, marks).performClick();
        ReaderTest.settle(3);
        assertEquals(0, ReaderTest.pages(reader).pager.getCurrentItem());

        shadowOf(reader).clickMenuItem(R.id.menu_pagemarks);
        ReaderTest.settle(10);
        marks = (ListView) reader.getFragmentManager().findFragmentByTag("pagemarks").getView().findViewById(android.R.id.list);
        // A long click only asks for confirmation; the mark is deleted once the positive button is
        // pressed.
        marks.getAdapter().getView(1, null, marks).performLongClick();
        ReaderTest.settle(3);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("SELECT * FROM pagemarks", 0);
    }
}
