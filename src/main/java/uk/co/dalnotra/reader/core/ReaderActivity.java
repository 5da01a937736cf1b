/*
 * Runs the reading screen for one publication, opening its manifest through getAssetSource and
 * choosing a start page from saved state, the launch intent, or page 0. Every navigation passes
 * through showPageWithFragments. It hides the contents pane when the reason calls for it, then
 * showPage closes side lists, notifies the contents and chapter fragments, records history and
 * progress, and finally the "page" PagesFragment displays the page. Child fragments are found by
 * tag, and fragmentStack together with pageHistory decides what Back does. Layout behaviour
 * depends on whether the inflated layout has a navigation pane and slide-menu drawers, which
 * onCreate detects before anything reads those flags.
 */
package uk.co.dalnotra.reader.core;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.Note;
import uk.co.dalnotra.reader.database.NoteStore;
import uk.co.dalnotra.reader.database.PagemarkDao;
import uk.co.dalnotra.reader.database.PerformanceDao;
import uk.co.dalnotra.reader.database.ProgressDao;
import uk.co.dalnotra.reader.database.PublicationStore;
import uk.co.dalnotra.reader.ui.BearWebView;
import uk.co.dalnotra.reader.ui.ChapterListener;
import uk.co.dalnotra.reader.ui.ConfirmDialogBuilder;
import uk.co.dalnotra.reader.ui.ConfirmDialogFragment;
import uk.co.dalnotra.reader.ui.ContentsCallbacks;
import uk.co.dalnotra.reader.ui.ContentsFragment;
import uk.co.dalnotra.reader.ui.ContentsListener;
import uk.co.dalnotra.reader.ui.CreditsDialogFragment;
import uk.co.dalnotra.reader.ui.ErrorDialogs;
import uk.co.dalnotra.reader.ui.ExpandedChapterFragment;
import uk.co.dalnotra.reader.ui.ListingCloseListener;
import uk.co.dalnotra.reader.ui.MarkRemovalListener;
import uk.co.dalnotra.reader.ui.NoteEditorFragment;
import uk.co.dalnotra.reader.ui.NoteEditorListener;
import uk.co.dalnotra.reader.ui.NotesListFragment;
import uk.co.dalnotra.reader.ui.NotesListListener;
import uk.co.dalnotra.reader.ui.PageMarkDialog;
import uk.co.dalnotra.reader.ui.PageMarkListFragment;
import uk.co.dalnotra.reader.ui.PagemarkListener;
import uk.co.dalnotra.reader.ui.PagesCallbacks;
import uk.co.dalnotra.reader.ui.PagesFragment;
import uk.co.dalnotra.reader.ui.blob.BlobActivity;
import uk.co.dalnotra.reader.ui.ResetConfirmDialogFragment;
import uk.co.dalnotra.reader.ui.SettingsDialogFragment;
import uk.co.dalnotra.reader.util.DeviceUtils;
import uk.co.dalnotra.reader.util.ReaderPrefs;

/**
 * Implements the listener and callback interfaces of its child fragments, so note, pagemark,
 * chapter, section, link and swipe events all return here and reach the shared navigation path.
 */
public class ReaderActivity
        extends PublicationActivity
        implements NoteEditorListener, NotesListListener, PagemarkListener,
        MarkRemovalListener, ListingCloseListener, PagesCallbacks,
        ChapterListener, ContentsCallbacks, ContentsListener {
    /**
     * Drawer found at slidemenu_navigation_2 in slide-menu layouts and null otherwise, which is
     * why each use checks it; it holds the chapter details and is opened by onChapterExpand.
     */
    public MenuDrawer mainDrawer;
    /**
     * Page now on screen; null until the first showPage. Its id is pushed onto pageHistory when
     * another page replaces it.
     */
    private Page currentPage;
    View pagesContainer;
    private View contentsContainer;
    View chapterDetailsContainer;
    private View buttonBar;
    private ImageView toggleButton;
    private ImageView extraToggleButton;
    private LinearLayout buttonBarButtons;
    /**
     * Drawer found at slidemenu_navigation; when present, the toggle button opens it, and
     * showContents and hideContents open or close it instead of switching view visibility.
     */
    MenuDrawer navigationDrawer;
    private boolean isSlideMenuLayout;
    ListPopupWindow overflowPopup;
    /**
     * Created fresh in each onResume; onPause removes resumeRunnable from it so a refresh that has
     * not yet run is dropped.
     */
    Handler handler;
    private Runnable resumeRunnable;
    // ids of menu items shown as buttons in the button bar, so left out of the overflow menu
    private List hiddenMenuIds = new ArrayList<>();
    private boolean hasNavigationPane = false;
    /**
     * Overlay fragments (note editor, notes list, pagemark list) in the order they were added;
     * Back closes the last one. The hide methods remove entries here in step with their fragment
     * transactions.
     */
    private List fragmentStack = new ArrayList<>();
    /**
     * Ids of pages navigated away from, most recent last; saved in onSaveInstanceState and
     * restored in onCreate for the same publication.
     */
    private ArrayList pageHistory = new ArrayList<>();
    /**
     * Set when the overflow popup is shown and cleared by onOverflowDismissed, so a second request
     * while the popup is up does not show it again.
     */
    boolean overflowShown = false;
    /**
     * Index in the built overflow menu of the first item added from the manifest's menuBlobs; -1
     * until the first full overflow menu is built, then kept.
     */
    int publicationMenuStart = -1;
    /**
     * True once openPage has started BlobActivity, and cleared when request code 1 returns, so a
     * second blob link does not start another blob screen on top.
     */
    private boolean blobOpen = false;

    /**
     * Tries page_id first, then the first page of the first chunk of chapter_id. It falls back
     * to page 0 only when nothing is shown yet; otherwise an intent naming nothing valid leaves
     * the current page as it is. The reason is INITIAL when no page is shown, so no history entry
     * is made.
     */
    private void openFromIntent(Intent intent) {
        Page page = null;
        // Reads extras without a null check, so the intent must carry a Bundle.
        String pageId = intent.getExtras().getString("page_id");
        if (pageId != null) {
            try {
                page = Manifest.open(getAssetSource()).getPageById(pageId);
            } catch (PageNotFoundException e) {
                new StringBuilder("Received intent for unknown page ").append(pageId).append(" in publication ")
                        .append(Manifest.open(getAssetSource()).publicationCode);
            }
        }

        if (page == null) {
            String chapterId = intent.getExtras().getString("chapter_id");
            if (chapterId != null) {
                try {
                    // The chapter must have at least one chunk with at least one page; an empty
                    // list throws here, outside the catch.
                    page = (Page) ((Chunk) Manifest.open(getAssetSource()).getChapterById(chapterId).chunks.get(0)).pages.get(0);
                } catch (PageNotFoundException e) {
                    new StringBuilder("Received intent for unknown chapter ").append(chapterId).append(" in publication ")
                            .append(Manifest.open(getAssetSource()).publicationCode);
                }
            }
        }

        // Example: with nothing shown yet, a valid page_id is shown as INITIAL, so no history
        // entry is made; later the same intent uses INTENT, which pushes the old page onto
        // pageHistory.
        if (page != null) {
            if (this.currentPage == null) {
                this.showPageWithFragments(page, NavigationReason.INITIAL);
            } else {
                this.showPageWithFragments(page, NavigationReason.INTENT);
            }
        } else if (this.currentPage == null) {
            // First launch with neither id usable opens page index 0; a publication without page 0
            // ends in a RuntimeException.
            try {
                this.showPageWithFragments(Manifest.open(this.getAssetSource()).getPageByIndex(0), NavigationReason.INITIAL);
            } catch (PageNotFoundException e) {
                throw new RuntimeException();
            }
        }

    }

    /**
     * Treats pageId first as a page id; if no page has it, the id is looked up as a blob and shown
     * in BlobActivity. If it is neither, the call does nothing and the current page stays.
     */
    private void openPage(String pageId, int reason) {
        Manifest manifest = Manifest.open(getAssetSource());
        try {
            showPageWithFragments(manifest.getPageById(pageId), reason);
        } catch (PageNotFoundException e) {
            try {
                if (!blobOpen) {
                    BlobActivity.start(this, manifest.getBlobById(pageId));
                }
                // Set even when a blob was already open, so it stays true until onActivityResult
                // clears it.
                blobOpen = true;
            } catch (PageNotFoundException ignored) {  }
        }
    }

    /**
     * Does nothing in layouts without a toggle button. An iconResId of -1 makes the button
     * INVISIBLE, which keeps its space in the bar, and navigable only controls whether it reacts
     * to taps.
     */
    private void updateButtonState(NavigationTarget navigationTarget) {
        if (toggleButton == null) {
            return;
        }

        if (navigationTarget.iconResId == -1) {
            toggleButton.setVisibility(View.INVISIBLE);
        } else {
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setImageResource(navigationTarget.iconResId);
        }

        toggleButton.setEnabled(navigationTarget.navigable);
    }

    /**
     * A swipe that reports the page already shown is ignored; any other reason, even for the same
     * page, runs the full update. Example: the pager settling on currentPage with SWIPE changes
     * nothing, while SECTION on the same page still closes panels and pushes history.
     */
    private void showPage(Page page, int reason) {
        if (page != currentPage || reason != NavigationReason.SWIPE) {
            // The notes list stays open when navigation comes from a note in it or from its
            // editor.
            if (reason != NavigationReason.NOTE && reason != NavigationReason.NOTE_EDIT) {
                hideNotesList();
            }

            // The pagemark list stays open when the user picked a page from it; onPageChosen
            // closes it itself in pane layouts.
            if (reason != NavigationReason.PAGEMARK) {
                this.hidePagemarksList();
            }

            // Any reason except INITIAL closes the editor, so an editor restored with the activity
            // survives the first page display.
            if (reason != NavigationReason.INITIAL) {
                this.hideNoteEditor();
            }

            // Both the contents fragment and the chapter details fragment learn about the new page
            // if they implement PageVisitor; a missing tag returns null and fails the instanceof.
            String[] tags = new String[]{"contents", "chapter_details"};
            for (int index = 0; index < tags.length; index++) {
                String tag = tags[index];
                Fragment fragment = this.getFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof PageVisitor) {
                    ((PageVisitor) fragment).onPage(page);
                }
            }

            // BACK must not push, or Back would bounce between the same two pages; INITIAL has no
            // real previous page to record.
            if (currentPage != null && reason != NavigationReason.BACK && reason != NavigationReason.INITIAL) {
                pageHistory.add(currentPage.id);
            }

            currentPage = page;
            // Progress is marked for each shown page only when the manifest's progressGranularity
            // is 1; with any other value nothing is recorded here.
            if (Manifest.open(getAssetSource()).progressGranularity == 1) {
                ProgressDao.markCompleted(this, page.chapter, page, null);
            }
        }
    }

    /**
     * INITIAL and UNCHANGED keep the contents pane as it is, and every other reason hides it.
     * showPage runs before the pager is told, so if the pager then reports this page as a swipe,
     * showPage skips it. The "page" fragment must already exist, which onCreate ensures by running
     * pending transactions.
     */
    private void showPageWithFragments(Page page, int reason) {
        if (reason != NavigationReason.INITIAL && reason != NavigationReason.UNCHANGED) {
            this.hideContents();
        }

        this.showPage(page, reason);
        ((PagesFragment) this.getFragmentManager().findFragmentByTag("page")).showPage(page);
    }

    /**
     * Showing the note already in the editor does nothing; another note replaces the open editor.
     * The new editor is pushed onto fragmentStack so Back closes it.
     */
    private void showNoteEditor(Note note) {
        NoteEditorFragment editor = (NoteEditorFragment) this.getFragmentManager().findFragmentByTag("note_editor");
        if (editor != null) {
            if (editor.noteId == note.id) {
                return;
            }

            this.hideNoteEditor();
        }

        editor = new NoteEditorFragment();
        Bundle args = new Bundle();
        args.putLong("note_id", note.id);
        editor.setArguments(args);
        this.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.note_editor_container, editor, "note_editor").commit();
        this.fragmentStack.add(editor);
    }

    /**
     * Calling this with no notes list shown does nothing; otherwise the fragment leaves both
     * fragmentStack and the fragment manager.
     */
    private void hideNotesList() {
        Fragment fragment = this.getFragmentManager().findFragmentByTag("notes");
        if (fragment != null) {
            this.fragmentStack.remove(fragment);
            this.getFragmentManager().beginTransaction().remove(fragment).commit();
        }

    }

    /**
     * Same pattern as hideNotesList for the fragment tagged "pagemarks".
     */
    private void hidePagemarksList() {
        Fragment fragment = this.getFragmentManager().findFragmentByTag("pagemarks");
        if (fragment != null) {
            this.fragmentStack.remove(fragment);
            this.getFragmentManager().beginTransaction().remove(fragment).commit();
        }

    }

    /**
     * Only acts in layouts with a navigation pane. Without slide menus it swaps the pages
     * container out for contents and chapter details, and hides the details again when the layout
     * has no contents_layout. With slide menus it opens the navigation drawer. Either way the
     * toggle becomes a RETURN button.
     */
    final void showContents() {
        View v;

        if (hasNavigationPane) {
            updateButtonState(NavigationTarget.RETURN);
            this.contentsContainer.setVisibility(View.VISIBLE);
            this.chapterDetailsContainer.setVisibility(View.VISIBLE);
            if (!isSlideMenuLayout) {
                this.pagesContainer.setVisibility(View.INVISIBLE);
                v = this.findViewById(R.id.contents_layout);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    this.chapterDetailsContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                this.navigationDrawer.openMenu(true);
            }
        }

    }

    /**
     * Reverse of showContents: pages visible and toggle set to GO_TO_CONTENTS, then either hides
     * the contents views (contents_layout set GONE so it takes no space) or closes the navigation
     * drawer.
     */
    final void hideContents() {
        View v;
        if (hasNavigationPane) {
            this.updateButtonState(NavigationTarget.GO_TO_CONTENTS);
            this.pagesContainer.setVisibility(View.VISIBLE);
            if (!this.isSlideMenuLayout) {
                this.contentsContainer.setVisibility(View.INVISIBLE);
                this.chapterDetailsContainer.setVisibility(View.INVISIBLE);
                v = this.findViewById(R.id.contents_layout);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            } else {
                this.navigationDrawer.closeMenu();
            }
        }

    }

    /**
     * Always false in slide-menu layouts, because only view visibility is checked and drawer state
     * is not.
     */
    private boolean isContentsVisible() {
        return !isSlideMenuLayout && hasNavigationPane && contentsContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the navigation drawer if it is showing, then refreshContentsSelection closes the main
     * drawer and collapses any expanded chapter.
     */
    final void closeAllPanels() {
        if (this.navigationDrawer != null && this.navigationDrawer.isMenuVisible()) {
            this.navigationDrawer.closeMenu();
        }

        this.refreshContentsSelection();
    }

    /**
     * Calling this with no editor shown does nothing; otherwise the editor leaves fragmentStack
     * and the fragment manager.
     */
    private void hideNoteEditor() {
        Fragment fragment = this.getFragmentManager().findFragmentByTag("note_editor");
        if (fragment != null) {
            this.fragmentStack.remove(fragment);
            this.getFragmentManager().beginTransaction().remove(fragment).commit();
        }

    }

    /**
     * Title, message and button label go to the dialog as resource ids in the builder args, and
     * ExitAction runs when the user confirms.
     */
    private void confirmExit() {
        ConfirmDialogBuilder builder = ConfirmDialogFragment.withAction(new ExitAction()).setTitle(R.string.confirm_exit_title);
        builder.args.putInt("message", R.string.confirm_exit_message);
        builder.args.putInt("action", R.string.confirm_exit_exit);
        builder.show(this);
    }

    /**
     * When the preference allows, opens the first menu blob whose category is "help"; if no such
     * blob exists, nothing opens.
     */
    private void showHelpOnFirstRun() {
        if (!ReaderPrefs.shouldShowHelp(this)) {
            return;
        }

        Iterator iterator = Manifest.open(getAssetSource()).menuBlobs.iterator();

        BlobLayout blob;
        do {
            if (!iterator.hasNext()) {
                return;
            }

            blob = (BlobLayout) iterator.next();
        } while (!blob.category.equals("help"));

        BlobActivity.start(this, blob);
    }

    /**
     * Builds a modal list popup anchored to the overflow button, 240dp wide and rounded to pixels.
     * Example: density 2.0 gives 240*2+0.5 = 480.5, stored as 480 px; density 1.5 gives 360. A
     * null subMenu builds the full reader menu; otherwise the submenu's items are listed as they
     * are.
     */
    public final void showOverflowMenu(SubMenu subMenu) {
        View overflowButton = this.buttonBarButtons.findViewById(R.id.buttonbar_overflow);
        PopupMenu builtMenu = null;
        this.overflowPopup = new ListPopupWindow(this);
        this.overflowPopup.setModal(true);
        this.overflowPopup.setAnchorView(overflowButton);
        float dpScale = this.getResources().getDisplayMetrics().density;
        int menuWidthPixels = (int) (dpScale * 240.0F + 0.5F);
        this.overflowPopup.setContentWidth(menuWidthPixels);
        this.overflowPopup.setOnDismissListener(new MenuDismissListener(this));
        int offset = 0;
        if (subMenu == null) {
            builtMenu = new PopupMenu(this, overflowButton);
            builtMenu.inflate(R.menu.activity_reader);
            // Items already placed as buttons in the bar by onCreate are left out of the popup.
            Iterator iterator = this.hiddenMenuIds.iterator();

            while (iterator.hasNext()) {
                Integer hiddenMenuItem = (Integer) iterator.next();
                builtMenu.getMenu().removeItem(hiddenMenuItem);
            }

            builtMenu.getMenu().removeItem(R.id.menu_dev);
            builtMenu.getMenu().findItem(R.id.menu_my_library);
            builtMenu.getMenu().removeItem(R.id.menu_my_library);
            // Reset and credits are captured before removal so they can be re-added after the
            // publication's blob items, which keeps them last in the list.
            MenuItem customReset = builtMenu.getMenu().findItem(R.id.menu_reset);
            builtMenu.getMenu().removeItem(R.id.menu_reset);
            MenuItem mi = builtMenu.getMenu().findItem(R.id.menu_credits);
            builtMenu.getMenu().removeItem(R.id.menu_credits);
            Manifest manifest = Manifest.open(this.getAssetSource());
            iterator = manifest.menuBlobs.iterator();

            while (iterator.hasNext()) {
                BlobLayout blob = (BlobLayout) iterator.next();
                // Records the position of the first blob item only the first time, so later
                // rebuilds keep the original start index.
                if (this.publicationMenuStart == -1) {
                    this.publicationMenuStart = builtMenu.getMenu().size();
                }

                MenuItem it = builtMenu.getMenu().add(blob.readerMenu.title);
                int resId = 0;
                if (blob.readerMenu.overflowIcon != null) {
                    // getIdentifier returns 0 for an unknown drawable name, which falls through to
                    // the profile icon, as does a blob with no overflowIcon.
                    resId = this.getResources().getIdentifier(blob.readerMenu.overflowIcon, "drawable", this.getPackageName());
                }

                if (resId != 0) {
                    it.setIcon(resId);
                } else {
                    it.setIcon(R.drawable.icon_profile);
                }
            }

            builtMenu.getMenu().add(0, mi.getItemId(), 0, mi.getTitle()).setIcon(mi.getIcon());
            builtMenu.getMenu().add(0, customReset.getItemId(), 0, customReset.getTitle()).setIcon(customReset.getIcon());
            // Tells the click listener that two trailing items (credits and reset) follow the blob
            // items.
            offset = 2;
        }

        this.overflowPopup.setOnItemClickListener(new MenuItemClickListener(this, subMenu, builtMenu, offset));
        this.overflowPopup.setAdapter(new MenuItemAdapter(this, this, subMenu == null ? builtMenu.getMenu() : subMenu));
        // The list view exists only after show(), so divider and background are styled afterwards.
        if (!this.overflowShown) {
            this.overflowPopup.show();
            ColorDrawable divider = new ColorDrawable(this.getResources().getColor(R.color.menuDivider));
            this.overflowPopup.getListView().setDivider(divider);
            this.overflowPopup.getListView().setBackgroundColor(this.getResources().getColor(R.color.menuBg));
            this.overflowPopup.getListView().setDividerHeight(1);
            this.overflowShown = true;
        }

    }

    /**
     * Clears the shown flag so the next overflow request displays a popup again.
     */
    static void onOverflowDismissed(ReaderActivity activity) {
        activity.overflowShown = false;
    }

    /**
     * With a subtitle, shows "title subtitle" and styles only the subtitle. Example: title "Book"
     * and subtitle "Two" give "Book Two", with the span covering indices 5 to 8.
     */
    @Override
    public final void onTitleBound(TextView textView) {
        Manifest manifest = Manifest.open(this.getAssetSource());
        if (manifest.subtitle == null) {
            textView.setText(manifest.title);
        } else {
            SpannableString span = new SpannableString(manifest.title + " " + manifest.subtitle);
            span.setSpan(new TextAppearanceSpan(this, R.style.publicationContentsSubtitle), manifest.title.length() + 1, span.length(), 0);
            textView.setText(span);
        }

    }

    /**
     * A link may name a page or a blob; openPage tries both.
     */
    @Override
    public final void onLink(String link) {
        this.openPage(link, NavigationReason.LINK);
    }

    /**
     * In the large-port layout, a chapter change also expands that chapter's details; all layouts
     * then close the main drawer and clear the expanded selection.
     */
    @Override
    public final void onChapterChanged(Chapter chapter) {
        if (this.getResources().getString(R.string.layout_type).equals("large-port")) {
            this.onChapterExpand(chapter);
        }

        this.refreshContentsSelection();
    }

    /**
     * Picking a different chunk jumps to its first page; picking the chunk already shown re-shows
     * the current page, so the reader keeps its place within it. Needs currentPage to be set.
     */
    @Override
    public final void onSectionSelected(Chunk section) {
        if (section != this.currentPage.chunk) {
            this.showPageWithFragments((Page) section.pages.get(0), NavigationReason.SECTION);
        } else {
            this.showPageWithFragments(this.currentPage, NavigationReason.SECTION);
        }

        closeAllPanels();
    }

    @Override
    public final void onPageChanged(Page page) {
        this.showPage(page, NavigationReason.SWIPE);
    }

    @Override
    public final void onNoteChanged(Note note) {
        this.showNoteEditor(note);
    }

    /**
     * Packs the mark's type ordinal, the publication code and the page id into an extra bundle for
     * RemoveMarkAction, and builds the confirmation message from the mark type's label. The dialog
     * also shows the type's icon.
     */
    @Override
    public final void onMarkChanged(Mark mark) {
        Bundle extra = new Bundle();
        extra.putInt("mark-ordinal", mark.type.ordinal());
        extra.putString("publication-code", Manifest.open(this.getAssetSource()).publicationCode);
        extra.putString("page-id", mark.page.id);
        ConfirmDialogBuilder builder = ConfirmDialogFragment.withAction(new RemoveMarkAction()).setTitle(R.string.remove_pagemark_dialog_title);
        String message = String.format(this.getString(R.string.remove_pagemark_dialog_message_fmt), this.getString(mark.type.labelRes));
        builder.args.putString("message-str", message);
        int iconResId = mark.type.iconRes;
        builder.args.putInt("icon", iconResId);
        builder.args.putBundle("extra", extra);
        builder.show(this);
    }

    /**
     * Gives the chapter to the details fragment and opens the main drawer. The contents fragment
     * is then told which chapter is expanded and whether that drawer is open or opening.
     */
    @Override
    public final void onChapterExpand(Chapter chapter) {
        new StringBuilder("expanded chapter ").append(chapter.code);
        ContentsFragment contentsFragment = (ContentsFragment) this.getFragmentManager().findFragmentByTag("contents");
        ((ExpandedChapterFragment) this.getFragmentManager().findFragmentByTag("chapter_details")).setChapter(chapter);
        if (mainDrawer != null) {
            mainDrawer.openMenu();
        }

        contentsFragment.setExpandedChapter(chapter, mainDrawer != null
                && (mainDrawer.getDrawerState() == MenuDrawer.STATE_OPEN || mainDrawer.getDrawerState() == MenuDrawer.STATE_OPENING));
        // Without slide menus, large-port just shows the details. Other layouts shift the details
        // right by their own width and animate x back to 0 over 500 ms, so a 400 px wide panel
        // slides in from 400 px.
        if (hasNavigationPane && !isSlideMenuLayout) {
            if (getResources().getString(R.string.layout_type).equals("large-port")) {
                chapterDetailsContainer.setVisibility(View.VISIBLE);
            } else {
                chapterDetailsContainer.offsetLeftAndRight(chapterDetailsContainer.getWidth());
                chapterDetailsContainer.post(new ShowBarRunnable(this));
                chapterDetailsContainer.animate().setDuration(500L).x(0.0F);
            }
        }
    }

    /**
     * PAGEMARK keeps the pagemark list open in showPage, so pane layouts close it here explicitly.
     */
    @Override
    public final void onPageChosen(Page page) {
        if (hasNavigationPane) {
            this.hidePagemarksList();
        }

        this.showPageWithFragments(page, NavigationReason.PAGEMARK);
    }

    /**
     * NOTE_EDIT keeps the notes list open while the page changes, then opens the chosen note in
     * the editor.
     */
    @Override
    public final void onNoteChosen(Note note) {
        this.showPageWithFragments(note.page, NavigationReason.NOTE_EDIT);
        this.showNoteEditor(note);
    }

    @Override
    public final void onMarkSelected(Mark mark) {
        this.onMarkChanged(mark);
    }

    /**
     * Opens the chapter's first page of its first chunk; a chapter with no chunks or pages throws
     * here.
     */
    @Override
    public final void openChapter(Chapter chapter) {
        this.showPageWithFragments((Page) ((Chunk) chapter.chunks.get(0)).pages.get(0), NavigationReason.CHAPTER);
        this.closeAllPanels();
    }

    /**
     * NOTE keeps the notes list in showPage, so pane layouts close it here before showing the
     * note's page.
     */
    @Override
    public final void onNoteEdited(Note note) {
        if (hasNavigationPane) {
            this.hideNotesList();
        }

        this.showPageWithFragments(note.page, NavigationReason.NOTE);
    }

    /**
     * Prefers the whole button bar, then the buttons row, and returns null when the layout has
     * neither.
     */
    public final View getPrimaryAnchorView() {
        return this.buttonBar != null ? this.buttonBar : (this.buttonBarButtons != null ? this.buttonBarButtons : null);
    }

    /**
     * NOTE_OPEN closes the notes list in showPage, unlike NOTE and NOTE_EDIT.
     */
    @Override
    public final void onNoteOpened(Note note) {
        this.closeAllPanels();
        this.showPageWithFragments(note.page, NavigationReason.NOTE_OPEN);
        this.showNoteEditor(note);
    }

    @Override
    public final void onNoteButtonClicked(Note note) {
        this.closeAllPanels();
        this.showPageWithFragments(note.page, NavigationReason.NOTE_BUTTON);
    }

    /**
     * In pane layouts the editor is closed first. Then visible chapter details (outside slide
     * menus and large-port) slide out to their own width over 250 ms, and otherwise the contents
     * pane is toggled. Returns true in every layout, so the up event is always consumed.
     */
    public final boolean onUpNavigation() {
        if (hasNavigationPane) {
            this.hideNoteEditor();
            boolean collapseChapterDetails = !isSlideMenuLayout && hasNavigationPane && chapterDetailsContainer.getVisibility() == View.VISIBLE;
            if (collapseChapterDetails && !getResources().getString(R.string.layout_type).equals("large-port")) {
                ViewPropertyAnimator animator = this.chapterDetailsContainer.animate();
                animator.setDuration(250L);
                animator.setListener(new HideAnimatorListener(this, animator));
                animator.x(chapterDetailsContainer.getWidth());
            } else if (isContentsVisible()) {
                this.hideContents();
            } else {
                this.showContents();
            }
        }

        return true;
    }

    /**
     * Closes the main drawer if visible and collapses the contents fragment's expanded chapter;
     * the "contents" fragment must already exist.
     */
    public final void refreshContentsSelection() {
        if (this.mainDrawer != null && this.mainDrawer.isMenuVisible()) {
            this.mainDrawer.closeMenu();
        }

        ((ContentsFragment) this.getFragmentManager().findFragmentByTag("contents")).setExpandedChapter(null, false);
    }

    /**
     * Returns false without a current page, so the menu event is reported as not handled. Any open
     * editor is replaced by one for a new note on the current page.
     */
    public final boolean addNoteForCurrentPage() {
        this.closeAllPanels();
        if (currentPage == null) {
            return false;
        }
        NoteEditorFragment editor = NoteEditorFragment.newInstance(this, this.currentPage);
        this.hideNoteEditor();
        this.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.note_editor_container, editor, "note_editor").commit();
        this.fragmentStack.add(editor);
        return true;
    }

    @Override
    public final void onEditorDismissed() {
        this.hideNoteEditor();
    }

    /**
     * Opens the pagemark dialog for the current page's id under tag "pagemark"; currentPage must
     * be set.
     */
    public final boolean addPagemarkForCurrentPage() {
        DialogFragment dialog = new PageMarkDialog();
        Bundle args = new Bundle();
        args.putString("page_id", currentPage.id);
        dialog.setArguments(args);
        dialog.show(this.getFragmentManager(), "pagemark");
        return true;
    }

    @Override
    public final void onClose() {
        this.hidePagemarksList();
    }

    @Override
    public final void onNotesDismissed() {
        this.hideNotesList();
    }

    /**
     * Handles only request code 1, which the existing comment ties to blob opening, and clears
     * blobOpen so later links can open blobs again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BearWebView webView;
        // request code used when a blob is opened
        if (requestCode == 1) {
            this.blobOpen = false;
            PagesFragment pagesFragment = (PagesFragment) this.getFragmentManager().findFragmentByTag("page");
            if (pagesFragment != null) {
                // The pager tags each page view with its item index, so the current item number
                // finds the WebView to receive the "closed-blob" event.
                webView = (BearWebView) pagesFragment.pager.findViewWithTag(pagesFragment.pager.getCurrentItem());
                if (webView != null) {
                    webView.dispatchBearEvent("closed-blob");
                }

            }

            // For result code 5 the returned blob_page_link_id is followed like a link, so it may
            // open a page or another blob.
            if (resultCode == 5) {
                this.openPage(data.getStringExtra("blob_page_link_id"), NavigationReason.LINK);
            }
        }

    }

    /**
     * Order matters: an open overlay closes first, then page history is walked, and only with
     * neither left is exit confirmed. fragmentStack only ever holds editor, notes list or pagemark
     * list fragments, so one branch always matches.
     */
    @Override
    public void onBackPressed() {
        if (this.fragmentStack.size() > 0) {
            Fragment topFragment = (Fragment) this.fragmentStack.get(this.fragmentStack.size() - 1);
            if (topFragment instanceof NoteEditorFragment) {
                this.hideNoteEditor();
            } else if (topFragment instanceof NotesListFragment) {
                this.hideNotesList();
            } else if (topFragment instanceof PageMarkListFragment) {
                this.hidePagemarksList();
            }
        } else if (this.pageHistory.size() > 0) {
            // Example: history [a, b] opens b with BACK, which adds no entry, then drops b,
            // leaving [a].
            this.openPage((String) this.pageHistory.get(this.pageHistory.size() - 1), NavigationReason.BACK);
            this.pageHistory.remove(this.pageHistory.size() - 1);
        } else {
            this.confirmExit();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        // True when the inflated layout has a navigation_pane view.
        hasNavigationPane = findViewById(R.id.navigation_pane) != null;
        // Either drawer id marks a slide-menu layout; the two drawers are set up separately
        // further down.
        isSlideMenuLayout = findViewById(R.id.slidemenu_navigation) != null || findViewById(R.id.slidemenu_navigation_2) != null;
        this.pagesContainer = findViewById(R.id.pages_container);
        this.contentsContainer = findViewById(R.id.contents_container);
        this.chapterDetailsContainer = findViewById(R.id.chapter_details_container);
        this.buttonBar = findViewById(R.id.buttonbar);
        // With no extra toggle button, its width below counts as 0.
        this.extraToggleButton = null;
        this.toggleButton = (ImageView) findViewById(R.id.buttonbar_toggle);
        this.buttonBarButtons = (LinearLayout) findViewById(R.id.buttonbar_buttons);
        PopupMenu builtMenu = new PopupMenu(this, (View) null);
        Menu menu = builtMenu.getMenu();
        builtMenu.inflate(R.menu.activity_reader);
        float dpScale = this.getResources().getDisplayMetrics().density;
        // Button widths and padding are converted from pixels to dp so they can be taken from
        // screenWidthDp or screenHeightDp; landscape uses the height and bottom padding because
        // the bar runs vertically.
        int toggleWidth = this.toggleButton != null ? (int) ((float) this.toggleButton.getLayoutParams().width / dpScale) : 0;
        int extraToggleWidth = this.extraToggleButton != null ? (int) ((float) this.extraToggleButton.getLayoutParams().width / dpScale) : 0;
        int normalButtonWidth = (int) ((float) (this.buttonBarButtons.getChildAt(0).getLayoutParams().width) / dpScale);
        int padding = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? (int) ((float) this.buttonBarButtons.getPaddingRight() / dpScale) : (int) ((float) this.buttonBarButtons.getPaddingBottom() / dpScale);
        // Budget left for optional buttons: bar length minus toggle, one normal button and padding
        // on both ends. Example: 360dp wide, 56dp toggle, 48dp buttons and 8dp padding give
        // 360-56-0-48-16 = 240dp.
        int maxWidth = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? this.getResources().getConfiguration().screenWidthDp : this.getResources().getConfiguration().screenHeightDp;
        maxWidth -= toggleWidth;
        maxWidth -= extraToggleWidth;
        maxWidth -= normalButtonWidth;
        maxWidth -= padding;
        maxWidth -= padding;
        List btnsToRemove = new ArrayList();

        // Show the note and mark actions as buttons while they fit in the bar
        int index;
        // Menu items and bar children are matched by index, so the button order in the layout must
        // follow the menu order. With a 240dp budget both mark and note fit (240, 192, 144). With
        // 60dp, mark fits (60 to 12), note does not, and mark is un-hidden with both buttons
        // removed, so the two actions stay together in the overflow menu.
        for (index = 0; index < menu.size(); ++index) {
            MenuItem menuItem = menu.getItem(index);
            if (menuItem.getItemId() == R.id.menu_add_mark || menuItem.getItemId() == R.id.menu_add_note) {
                ImageView btn = (ImageView) this.buttonBarButtons.getChildAt(index);
                if (maxWidth < normalButtonWidth) {
                    if (btn != null && btn.getId() != R.id.buttonbar_overflow) {
                        if (menuItem.getItemId() == R.id.menu_add_note) {
                            this.hiddenMenuIds.remove(Integer.valueOf(R.id.menu_add_mark));
                            btnsToRemove.add((ImageView) this.buttonBarButtons.getChildAt(index - 1));
                            maxWidth += normalButtonWidth;
                        }

                        btnsToRemove.add(btn);
                    }
                } else if (btn != null) {
                    btn.setImageDrawable(menuItem.getIcon());
                    this.hiddenMenuIds.add(Integer.valueOf(menuItem.getItemId()));
                    maxWidth -= normalButtonWidth;
                }
            }
        }

        // Buttons are removed only after the loop so child indices still match menu indices while
        // it runs.
        Iterator removeIterator = btnsToRemove.iterator();

        while (removeIterator.hasNext()) {
            View btn = (View) removeIterator.next();
            this.buttonBarButtons.removeView(btn);
        }

        if (this.buttonBarButtons != null) {
            for (index = 0; index < this.buttonBarButtons.getChildCount(); ++index) {
                View btn = this.buttonBarButtons.getChildAt(index);
                // Every remaining bar button, including the overflow one, routes clicks to this
                // activity.
                btn.setOnClickListener(new ReaderButtonClickListener(this));
            }
        }

        View anchorView = this.getPrimaryAnchorView();
        if (anchorView != null) {
            anchorView.setOnLongClickListener(new PinDialogLongClickListener(this));
        }

        boolean openOnContents = false;
        // Saved state is used only for the same publication; for another one it is set to null, so
        // nothing is restored and the first-run help check runs as on a fresh start.
        if (savedInstanceState != null) {
            if (this.publicationCode.equals(savedInstanceState.getString("previous_publication_code"))) {
                try {
                    // A saved page id that no longer exists leaves currentPage null, so the intent
                    // chooses the page below.
                    this.currentPage = Manifest.open(this.getAssetSource()).getPageById(savedInstanceState.getString("page_id"));
                } catch (PageNotFoundException e) {
                    this.currentPage = null;
                }

                openOnContents = savedInstanceState.getBoolean("contents_selected", false);
                ArrayList<String> history = savedInstanceState.getStringArrayList("page_id_history");
                if (history != null) {
                    this.pageHistory = history;
                }
            } else {
                savedInstanceState = null;
            }
        }

        if (this.isSlideMenuLayout) {
            this.navigationDrawer = (MenuDrawer) this.findViewById(R.id.slidemenu_navigation);
            this.mainDrawer = (MenuDrawer) this.findViewById(R.id.slidemenu_navigation_2);
            if (this.navigationDrawer != null) {
                this.contentsContainer.setVisibility(View.VISIBLE);
                this.navigationDrawer.setDropShadowEnabled(false);
                this.navigationDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
                this.navigationDrawer.setOffsetMenuEnabled(false);
                // Bezel touch mode means the drawers open only by swiping from the screen edge;
                // state and layout listeners keep the UI in step with the drawers.
                this.navigationDrawer.setOnDrawerStateChangeListener(new DrawerStateListener(this));
                this.contentsContainer.addOnLayoutChangeListener(new TopLayoutChangeListener(this));
            }

            if (this.mainDrawer != null) {
                this.mainDrawer.setDropShadowEnabled(false);
                this.mainDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
                this.mainDrawer.setOffsetMenuEnabled(false);
                this.mainDrawer.setOnDrawerStateChangeListener(new BottomDrawerStateListener(this));
                this.chapterDetailsContainer.addOnLayoutChangeListener(new BottomLayoutChangeListener(this));
            }
        }

        if (this.toggleButton != null) {
            if (this.navigationDrawer != null) {
                // With a navigation drawer the toggle opens or closes it; otherwise a different
                // click listener handles it.
                this.toggleButton.setOnClickListener(new MenuToggleClickListener(this));
            } else {
                this.toggleButton.setOnClickListener(new ActionClickListener(this));
            }
        }

        // On releases before Jelly Bean with slide menus, the pages fragment is asked for a soft
        // layer through its arguments.
        boolean needsSoftLayer = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && this.isSlideMenuLayout;
        if (this.hasNavigationPane) {
            if (openOnContents) {
                this.showContents();
            } else {
                this.hideContents();
            }
        }

        // Fragments are added only when absent, since after recreation the fragment manager
        // already restores them under the same tags.
        if (this.getFragmentManager().findFragmentByTag("page") == null) {
            PagesFragment pagesFragment = new PagesFragment();
            Bundle args = new Bundle();
            args.putBoolean("request_soft_layer", needsSoftLayer);
            pagesFragment.setArguments(args);
            this.getFragmentManager().beginTransaction().add(R.id.pages_container, pagesFragment, "page").commit();
        }

        ContentsFragment contentsFragment = (ContentsFragment) this.getFragmentManager().findFragmentByTag("contents");
        if (contentsFragment == null) {
            contentsFragment = new ContentsFragment();
            this.getFragmentManager().beginTransaction().add(R.id.contents_container, contentsFragment, "contents").commit();
        }

        contentsFragment.systemUiVisible = this.hasNavigationPane;
        if (this.getFragmentManager().findFragmentByTag("chapter_details") == null) {
            ExpandedChapterFragment chapterDetailsFragment = new ExpandedChapterFragment();
            this.getFragmentManager().beginTransaction().add(R.id.chapter_details_container, chapterDetailsFragment, "chapter_details").commit();
        }

        // Runs the commits now so the fragments can be found by tag when the first page is shown
        // just below.
        this.getFragmentManager().executePendingTransactions();
        if (this.currentPage == null) {
            this.openFromIntent(this.getIntent());
        } else {
            this.showPageWithFragments(this.currentPage, NavigationReason.INITIAL);
        }

        // The help blob is considered only on a fresh start, not after recreation with this
        // publication's state.
        if (savedInstanceState == null) {
            this.showHelpOnFirstRun();
        }

        View titleView = this.findViewById(R.id.contents_title);
        if (titleView instanceof TextView) {
            this.onTitleBound((TextView) titleView);
        }

        // Refreshes the stored completion percentage and average score for this publication each
        // time the screen is created.
        ProgressDao.updatePercent(Manifest.open(this.getAssetSource()));
        PerformanceDao.updateAverageScore(Manifest.open(this.getAssetSource()));
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean handled;
        // A long press on Back asks to exit at once, skipping overlays and page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.confirmExit();
            handled = true;
        } else {
            handled = super.onKeyLongPress(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The Menu key acts as a tap on the overflow button only when no overlay is open, and
        // shows the button pressed for 100 ms before ResetPressedRunnable clears it. The key is
        // reported handled even when ignored.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.fragmentStack.size() <= 0) {
                View btn = this.buttonBarButtons.findViewById(R.id.buttonbar_overflow);
                if (btn != null) {
                    btn.performClick();
                    btn.setPressed(true);
                    final Handler h = new Handler();
                    h.postDelayed(new ResetPressedRunnable(this, btn), 100L);
                }
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored first so later getIntent calls, including in a recreated
        // activity, see it.
        this.setIntent(intent);
        String publicationCode = intent.getExtras().getString("fs_publication_code");
        // No publication code, or the one already open, navigates in place; another code recreates
        // the activity, and onCreate then drops the saved state because the codes differ.
        if (publicationCode == null || publicationCode.equals(this.publicationCode)) {
            this.openFromIntent(intent);
            return;
        }

        this.recreate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches each menu id to its action; items with a submenu open it in the overflow
        // popup, and any other id goes to the superclass.
        int id = item.getItemId();
        boolean handled;
        if (id == android.R.id.home) {
            handled = this.onUpNavigation();
        } else if (id == R.id.menu_notes) {
            NotesListFragment notesFragment = new NotesListFragment();
            // The list is pushed onto fragmentStack so Back or showPage can close it.
            this.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.notes_list_container, notesFragment, "notes").commit();
            this.fragmentStack.add(notesFragment);
            handled = true;
        } else if (id == R.id.menu_pagemarks) {
            PageMarkListFragment pageMarkListFragment = new PageMarkListFragment();
            this.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.pagemarks_list_container, pageMarkListFragment, "pagemarks").commit();
            this.fragmentStack.add(pageMarkListFragment);
            handled = true;
        } else if (id == R.id.menu_settings) {
            SettingsDialogFragment settingsDialogFragment = new SettingsDialogFragment();
            settingsDialogFragment.show(this.getFragmentManager(), "fontsize");
            handled = true;
        } else if (id == R.id.menu_credits) {
            new CreditsDialogFragment().show(this.getFragmentManager(), "credits");
            handled = true;
        } else if (id == R.id.pub_list_menu_dev_buildinfo) {
            String buildInfo = this.getString(R.string.app_about_text) + "\nPublication directory: " + this.publicationCode + "\nPublication code: " + Manifest.open(this.getAssetSource()).publicationCode + "\nMobapi endpoint: " + ReaderPrefs.getMobapiEndpoint(this) + "\nModule location: " + "assets/module (bundled)\nModule version: " + PublicationStore.findByCode(Manifest.open(this.getAssetSource()).publicationCode).version + "\n\nModule revision info: \n" + Manifest.open(this.getAssetSource()).revisionInfo;
            ErrorDialogs.show(this, "Build info", buildInfo);
            handled = true;
        } else if (id == R.id.menu_add_note) {
            handled = this.addNoteForCurrentPage();
        } else if (id == R.id.menu_add_mark) {
            handled = this.addPagemarkForCurrentPage();
        } else if (id == R.id.menu_my_library) {
            // Result code 1 with finish returns to the launching screen, which decides what that
            // result does.
            this.setResult(1);
            this.finish();
            handled = true;
        } else if (id == R.id.menu_reset) {
            ResetConfirmDialogFragment resetConfirmDialogFragment = new ResetConfirmDialogFragment();
            resetConfirmDialogFragment.show(this.getFragmentManager(), "confirmdialog");
            handled = true;
        } else if (id == R.id.menu_copy_db) {
            DeviceUtils.copyDatabaseToSdCard(this);
            Toast.makeText(this, "Exported database for debugging", Toast.LENGTH_SHORT).show();
            handled = true;
        } else if (id == R.id.menu_debug_add_all) {
            // Fills the local stores with sample notes, pagemarks, progress and scores for this
            // publication.
            NoteStore.seedSampleNotes(Manifest.open(this.getAssetSource()));
            PagemarkDao.seedRandomMarks(Manifest.open(this.getAssetSource()));
            ProgressDao.seedRandomProgress(Manifest.open(this.getAssetSource()));
            PerformanceDao.seedRandomScores(Manifest.open(this.getAssetSource()));
            handled = true;
        } else if (id == R.id.menu_debug_add_notes) {
            NoteStore.seedSampleNotes(Manifest.open(this.getAssetSource()));
            handled = true;
        } else if (id == R.id.menu_debug_add_pagemarks) {
            PagemarkDao.seedRandomMarks(Manifest.open(this.getAssetSource()));
            handled = true;
        } else if (id == R.id.menu_debug_add_progress) {
            ProgressDao.seedRandomProgress(Manifest.open(this.getAssetSource()));
            handled = true;
        } else if (id == R.id.menu_debug_add_perf) {
            PerformanceDao.seedRandomScores(Manifest.open(this.getAssetSource()));
            handled = true;
        } else if (id == R.id.menu_debug_display_stats) {
            int pixelWidth = this.getResources().getDisplayMetrics().widthPixels;
            int pixelHeight = this.getResources().getDisplayMetrics().heightPixels;
            int dpHeight = this.getResources().getConfiguration().screenHeightDp;
            int dpWidth = this.getResources().getConfiguration().screenWidthDp;
            Context applicationContext = this.getApplicationContext();
            // Content width starts as the full pixel width from a fresh inflate of the reader
            // layout and is adjusted only in landscape.
            int contentWidth = applicationContext.getResources().getDisplayMetrics().widthPixels;
            View parentView = LayoutInflater.from(applicationContext).inflate(R.layout.activity_reader, null);
            if (applicationContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewGroup buttonBar = (ViewGroup) parentView.findViewById(R.id.buttonbar_buttons);
                if (buttonBar != null) {
                    View firstButton = buttonBar.getChildAt(0);
                    // Example: 1280 px minus a 96 px button with 8 px padding on each side gives
                    // 1168; with both panes present and a drawer weight of 70 this becomes 0.7 *
                    // 1168 = 817.6, stored as 817.
                    contentWidth -= firstButton.getLayoutParams().width;
                    contentWidth -= firstButton.getPaddingLeft();
                    contentWidth -= firstButton.getPaddingRight();
                }

                View navigationDrawer = parentView.findViewById(R.id.navigation_pane);
                View mainDrawer = parentView.findViewById(R.id.slidemenu_navigation_2);
                if (navigationDrawer != null && mainDrawer != null) {
                    float mainDrawerWeight = ((LinearLayout.LayoutParams) mainDrawer.getLayoutParams()).weight;
                    contentWidth = (int) (mainDrawerWeight / 100.0F * (float) contentWidth);
                }
            }

            int contentHeight = DeviceUtils.getScreenHeight(this.getApplicationContext());
            float size = this.getResources().getConfiguration().fontScale;
            int density = this.getResources().getDisplayMetrics().densityDpi;
            String densityLabel;
            // Densities not listed, such as in-between values, are labelled "(unknown)".
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    densityLabel = "(low)";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityLabel = "(medium)";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    densityLabel = "(tv)";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityLabel = "(high)";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityLabel = "(xhigh)";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    densityLabel = "(xxhigh)";
                    break;
                default:
                    densityLabel = "(unknown)";
            }

            int screenLayout = this.getResources().getConfiguration().screenLayout;
            String isLong;
            // The long and size fields share screenLayout and are read through their masks;
            // unlisted values are shown as raw numbers.
            switch (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
                case Configuration.SCREENLAYOUT_LONG_NO:
                    isLong = "notlong";
                    break;
                case Configuration.SCREENLAYOUT_LONG_YES:
                    isLong = "long";
                    break;
                default:
                    isLong = "longness unknown (" + (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) + ")";
            }

            String sizeInfo;
            switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    sizeInfo = "small";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    sizeInfo = "normal";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    sizeInfo = "large";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    sizeInfo = "xlarge";
                    break;
                default:
                    sizeInfo = "size unknown" + "(" + (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) + ")";
            }

            ErrorDialogs.show(this, "Display stats", "Screen width: " + pixelWidth + "\nScreen Height: " + pixelHeight + "\nWidth (dp): " +
                    dpWidth + "\nHeight (dp): " + dpHeight + "\nCalculated content width: " + contentWidth + "\nCalculated content height: " + contentHeight + "\nLayout: " + sizeInfo + " " + isLong + "\nFont scale: " + size + "\nDensity DPI: " + density + " " + densityLabel + "\nGrade offset: " + ReaderPrefs.getStoredGradeOffset(this));
            handled = true;
        } else if (id == R.id.dump_fragment_manager) {
            // Writes the fragment manager's state to standard output for debugging.
            this.getFragmentManager().dump("", null, new PrintWriter(System.out, true), null);
            handled = true;
        } else if (item.getSubMenu() != null) {
            this.showOverflowMenu(item.getSubMenu());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Removes a refresh that is still queued so it does not run while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.handler.removeCallbacks(this.resumeRunnable);
    }

    /**
     * A new handler and refresh runnable are made on every resume and posted to run after the
     * resume completes.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.handler = new Handler();
        this.resumeRunnable = new PageRefreshRunnable(this);
        this.handler.post(this.resumeRunnable);
    }

    /**
     * The publication code is saved so onCreate can ignore this state if a different publication
     * is opened; currentPage must be set here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("previous_publication_code", this.publicationCode);
        outState.putString("page_id", this.currentPage.id);
        outState.putBoolean("contents_selected", this.hasNavigationPane && this.isContentsVisible());
        outState.putStringArrayList("page_id_history", this.pageHistory);
    }

    /**
     * Stores the current page id as "current_page" in this publication's preferences before
     * stopping; apply writes in the background.
     */
    @Override
    public void onStop() {
        if (this.currentPage != null) {
            PublicationPreferences preferences = new PublicationPreferences(this, this.publicationCode);
            String pageId = this.currentPage.id;
            preferences.prefs.edit().putString("current_page", pageId).apply();
        }

        super.onStop();
    }
}
