/*
 * Supplies the ViewPager with one inflated frame per manifest page. Each frame loads the page's
 * HTML file into its web view and shows a clickable icon for each mark and note stored for that
 * page. The manifest is opened from the host's asset source in the constructor. Marks and notes
 * are held in two page-keyed maps: loadNotes fills the notes map, and nothing here fills
 * marksByPage. bindVisiblePages redraws the icons of frames that already exist after that data
 * changes. Title views are kept by position, so fadeTitle can fade the selected page's title, and
 * destroyItem drops the frame, its web view and that entry.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.JavascriptBridge;
import uk.co.dalnotra.reader.core.Page;
import uk.co.dalnotra.reader.core.PageNotFoundException;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Mark;
import uk.co.dalnotra.reader.database.Note;
import uk.co.dalnotra.reader.database.NoteStore;
import uk.co.dalnotra.reader.util.ModuleAssets;

public final class PagesPagerAdapter extends PagerAdapter
{
  public String currentChapterId;
  /**
   * Maps each Page to the list of its Note objects; rebuilt completely by loadNotes.
   */
  private final PageViewMap notesByPage = new PageViewMap(this);
  Manifest publication;
  final PageAdapterMap marksByPage = new PageAdapterMap(this);
  /**
   * Pager position to the title view of each live frame. An entry is added in instantiateItem and
   * removed in destroyItem.
   */
  private SparseArray titleFaders = new SparseArray();
  /**
   * The title currently fading or faded out. It is set back to fully opaque before another title
   * starts fading.
   */
  View fadingTitle = null;
  PagesCallbacks callbacks;
  PublicationActivity host;
  /**
   * When true, each web view is switched to a software layer before loading.
   */
  private boolean useLayerType;

  public PagesPagerAdapter(PublicationActivity host, PagesCallbacks callbacks, boolean useLayerType)
  {
    this.host = host;
    this.publication = Manifest.open(host.getAssetSource());
    this.callbacks = callbacks;
    this.useLayerType = useLayerType;
  }

  private void addNoteIcons(List notes, ViewGroup container)
  {
    Iterator iterator = notes.iterator();
    while (iterator.hasNext())
    {
      Note note = (Note)iterator.next();
      ImageView icon = new ImageView(container.getContext());
      icon.setImageResource(R.drawable.pagemark_notes);
      container.addView(icon);
      // Each icon's click listener is given its own Note, so a tap identifies which note was
      // chosen.
      icon.setOnClickListener(new PageInfoClickListener(this, note));
    }
  }

  private void bindPageMarks(PagesPagerAdapter$PageFrameLayout frame)
  {
    Page page = frame.getPage();
    TextView titleFader = frame.getTitleFader();
    if (titleFader != null)
      titleFader.setText(page.title);
    ViewGroup holder = frame.getPagemarksNotesHolder();
    if (holder != null)
    {
      // Cleared first, so binding the same frame again after a data change does not duplicate
      // icons. Mark icons always come before note icons.
      holder.removeAllViews();
      if (this.marksByPage.containsKey(page))
      {
        List marks = (List)this.marksByPage.get(page);
        Context context = holder.getContext();
        Iterator iterator = marks.iterator();
        while (iterator.hasNext())
        {
          Mark mark = (Mark)iterator.next();
          ImageView icon = new ImageView(context);
          icon.setImageResource(mark.type.iconRes);
          holder.addView(icon);
          icon.setOnClickListener(new PageMarkClickListenerForPages(this, mark));
        }
      }
      if (this.notesByPage.containsKey(page))
        addNoteIcons((List)this.notesByPage.get(page), holder);
    }
  }

  @Override
  public final int getCount()
  {
    // One pager item per manifest page.
    return this.publication.pages.size();
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position)
  {
    // The fallback page. If the index lookup fails, this error page is loaded and the frame's page
    // stays null.
    String path = "error/error.html";
    Page page;
    try
    {
      page = this.publication.getPageByIndex(position);
      path = page.directory + "/" + page.filename;
    }
    catch (PageNotFoundException e)
    {
      page = null;
    }
    PagesPagerAdapter$PageFrameLayout frame = (PagesPagerAdapter$PageFrameLayout)LayoutInflater.from(container.getContext()).inflate(R.layout.reading_page, container, false);
    // Registered before the web view check, so fadeTitle can find the title of every instantiated
    // frame.
    this.titleFaders.put(position, frame.getTitleFader());
    frame.setPage(page);
    BearWebView webView = frame.getWebView();
    // A layout without a web view is added as it is, with nothing loaded and no icons bound.
    if (webView == null)
    {
      container.addView(frame);
    }
    else
    {
      if (this.useLayerType)
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      webView.setOnBearLinkFollowedListener(this.callbacks);
      webView.setTag(Integer.valueOf(position));
      // The JavaScript interface named "polar" is added only for a real page, because the bridge
      // is built around that Page.
      if (page != null)
      {
        PageWebViewCallback callback = new PageWebViewCallback(this, webView);
        webView.addJavascriptInterface(new JavascriptBridge(callback, webView.getContext(), this.publication, page), "polar");
      }
      this.host.getAssetSource();
      // The path is relative to the assets; for example, directory "ch1" and filename "p3.html"
      // give "ch1/p3.html".
      webView.loadUrl(ModuleAssets.assetFileUrl(path));
      container.addView(frame);
      if (page != null)
        bindPageMarks(frame);
    }
    return frame;
  }

  @Override
  public final boolean isViewFromObject(View view, Object object)
  {
    // The frame itself is the object instantiateItem returns, so identity comparison is enough.
    return view == object;
  }

  public final void bindVisiblePages(ViewPager pager)
  {
    // Only frames currently held by the pager are rebound, including its offscreen neighbours;
    // frames created later are bound in instantiateItem.
    int count = pager.getChildCount();
    for (int index = 0; index < count; index++)
    {
      View view = pager.getChildAt(index);
      // Frames without a page get no mark icons, as in instantiateItem.
      if ((view instanceof PagesPagerAdapter$PageFrameLayout) && (((PagesPagerAdapter$PageFrameLayout)view).getPage() != null))
        bindPageMarks((PagesPagerAdapter$PageFrameLayout)view);
    }
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    View view = (View)object;
    container.removeView(view);
    // The frame is removed from the container first, then its web view is destroyed so it is not
    // kept alive after the page scrolls out of range.
    if ((view instanceof PagesPagerAdapter$PageFrameLayout))
    {
      BearWebView webView = ((PagesPagerAdapter$PageFrameLayout)view).getWebView();
      if (webView != null)
        webView.destroy();
    }
    this.titleFaders.remove(position);
  }

  public final void fadeTitle(int position)
  {
    // Stops the previous fade and restores full opacity, so a page swiped back to shows its title
    // again.
    if (this.fadingTitle != null)
    {
      this.fadingTitle.animate().cancel();
      this.fadingTitle.setAlpha(1.0F);
    }
    this.fadingTitle = ((View)this.titleFaders.get(position));
    if (this.fadingTitle != null)
      this.fadingTitle.animate().setStartDelay(500L).setDuration(300L).alpha(0.0F);
  }

  public final void loadNotes(Cursor cursor)
  {
    this.notesByPage.clear();
    // Rewinds before the first row, so the loop reads every row even if the cursor was used
    // before.
    cursor.moveToPosition(-1);
    while (cursor.moveToNext())
    {
      Note note = NoteStore.readRow(this.publication, cursor);
      // Rows that NoteStore cannot turn into a Note come back as null and are skipped.
      if (note != null)
      {
        // The first note for a page creates its list; later notes are appended in cursor order.
        // Icons on screen change only after bindVisiblePages or instantiateItem runs.
        if (!this.notesByPage.containsKey(note.page))
          this.notesByPage.put(note.page, new ArrayList());
        ((List)this.notesByPage.get(note.page)).add(note);
      }
    }
  }
}
