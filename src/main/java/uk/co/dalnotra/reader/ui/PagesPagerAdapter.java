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

/**
 * Pager of web-view pages, with the mark and note icons for each page overlaid.
 */
public final class PagesPagerAdapter extends PagerAdapter
{
  public String currentTitle;
  private final PageViewMap notesByPage = new PageViewMap(this);
  Manifest publication;
  final PageAdapterMap marksByPage = new PageAdapterMap(this);
  /**
   * Title views keyed by pager position; entries are added in instantiateItem and removed in
   * destroyItem.
   */
  private SparseArray titleFaders = new SparseArray();
  View fadingTitle = null;
  PagesCallbacks linkListener;
  PublicationActivity host;
  private boolean useLayerType;

  public PagesPagerAdapter(PublicationActivity paramPublicationHost, PagesCallbacks paramPagesCallbacks, boolean paramBoolean)
  {
    this.host = paramPublicationHost;
    this.publication = Manifest.open(paramPublicationHost.getAssetSource());
    this.linkListener = paramPagesCallbacks;
    this.useLayerType = paramBoolean;
  }

  private void addNoteIcons(List paramList, ViewGroup paramViewGroup)
  {
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      Note localNote = (Note)localIterator.next();
      ImageView localImageView = new ImageView(paramViewGroup.getContext());
      localImageView.setImageResource(R.drawable.pagemark_notes);
      paramViewGroup.addView(localImageView);
      localImageView.setOnClickListener(new PageInfoClickListener(this, localNote));
    }
  }

  /**
   * Clears the holder first, so rebinding after changes does not duplicate icons. Mark icons come
   * before note icons.
   */
  private void bindPageMarks(PagesPagerAdapter$PageFrameLayout paramPageFrameLayout)
  {
    Page localPage = paramPageFrameLayout.getPage();
    TextView localTextView = paramPageFrameLayout.getTitleFader();
    if (localTextView != null)
      localTextView.setText(localPage.title);
    ViewGroup localViewGroup = paramPageFrameLayout.getPagemarksNotesHolder();
    if (localViewGroup != null)
    {
      localViewGroup.removeAllViews();
      if (this.marksByPage.containsKey(localPage))
      {
        List localList = (List)this.marksByPage.get(localPage);
        Context localContext = localViewGroup.getContext();
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          Mark localMark = (Mark)localIterator.next();
          ImageView localImageView = new ImageView(localContext);
          localImageView.setImageResource(localMark.type.iconRes);
          localViewGroup.addView(localImageView);
          localImageView.setOnClickListener(new PageMarkClickListenerForPages(this, localMark));
        }
      }
      if (this.notesByPage.containsKey(localPage))
        addNoteIcons((List)this.notesByPage.get(localPage), localViewGroup);
    }
  }

  @Override
  public final int getCount()
  {
    // One pager item per page of the publication.
    return this.publication.pages.size();
  }

  @Override
  public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    // Used when the index has no page. Such an item gets no JavaScript bridge and no mark icons.
    String str = "error/error.html";
    Page localPage;
    try
    {
      localPage = this.publication.getPageByIndex(paramInt);
      str = localPage.directory + "/" + localPage.filename;
    }
    catch (PageNotFoundException localPageNotFoundException)
    {
      localPage = null;
    }
    PagesPagerAdapter$PageFrameLayout localPageFrameLayout = (PagesPagerAdapter$PageFrameLayout)LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.reading_page, paramViewGroup, false);
    this.titleFaders.put(paramInt, localPageFrameLayout.getTitleFader());
    // The page may be null; the frame keeps it as given.
    localPageFrameLayout.setPage(localPage);
    BearWebView localBearWebView = localPageFrameLayout.getWebView();
    if (localBearWebView == null)
    {
      paramViewGroup.addView(localPageFrameLayout);
    }
    else
    {
      // 1 is LAYER_TYPE_SOFTWARE.
      if (this.useLayerType)
        localBearWebView.setLayerType(1, null);
      localBearWebView.setOnBearLinkFollowedListener(this.linkListener);
      // The tag holds the pager position of this web view.
      localBearWebView.setTag(Integer.valueOf(paramInt));
      if (localPage != null)
      {
        PageWebViewCallback localPageWebViewCallback = new PageWebViewCallback(this, localBearWebView);
        Manifest localPublication = this.publication;
        // Exposed to page scripts under the name "polar"; only real pages get it.
        localBearWebView.addJavascriptInterface(new JavascriptBridge(localPageWebViewCallback, localBearWebView.getContext(), localPublication, localPage), "polar");
      }
      this.host.getAssetSource();
      localBearWebView.loadUrl(ModuleAssets.assetFileUrl(str));
      paramViewGroup.addView(localPageFrameLayout);
      if (localPage != null)
        bindPageMarks(localPageFrameLayout);
    }
    return localPageFrameLayout;
  }

  @Override
  public final boolean isViewFromObject(View paramView, Object paramObject)
  {
    // The item object returned by instantiateItem is the page view itself.
    return paramView == (View)paramObject;
  }

  /**
   * Rebinds icons only on pages currently attached to the pager.
   */
  public final void bindVisiblePages(ViewPager paramViewPager)
  {
    int i = paramViewPager.getChildCount();
    for (int j = 0; j < i; j++)
    {
      View localView = paramViewPager.getChildAt(j);
      // Frames without a page get no mark icons, as in instantiateItem.
      if ((localView instanceof PagesPagerAdapter$PageFrameLayout) && (((PagesPagerAdapter$PageFrameLayout)localView).getPage() != null))
        bindPageMarks((PagesPagerAdapter$PageFrameLayout)localView);
    }
  }

  @Override
  public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    View localView = (View)paramObject;
    // The WebView is destroyed after its frame leaves the pager.
    paramViewGroup.removeView(localView);
    if ((localView instanceof PagesPagerAdapter$PageFrameLayout))
    {
      BearWebView localBearWebView = ((PagesPagerAdapter$PageFrameLayout)localView).getWebView();
      if (localBearWebView != null)
        localBearWebView.destroy();
    }
    this.titleFaders.remove(paramInt);
  }

  /**
   * Restores the previous title to full opacity, then fades this position's title out: 500 ms
   * delay, 300 ms fade.
   */
  public final void fadeTitle(int paramInt)
  {
    if (this.fadingTitle != null)
    {
      this.fadingTitle.animate().cancel();
      this.fadingTitle.setAlpha(1.0F);
    }
    this.fadingTitle = ((View)this.titleFaders.get(paramInt));
    if (this.fadingTitle != null)
      this.fadingTitle.animate().setStartDelay(500L).setDuration(300L).alpha(0.0F);
  }

  /**
   * Rebuilds the notes map from scratch; rows for which readRow returns null are skipped. Notes
   * keep cursor order within each page.
   */
  public final void loadNotes(Cursor paramCursor)
  {
    this.notesByPage.clear();
    // Rewinds so the loop starts at the first row wherever the cursor was left.
    paramCursor.moveToPosition(-1);
    while (paramCursor.moveToNext())
    {
      Note localNote = NoteStore.readRow(this.publication, paramCursor);
      if (localNote != null)
      {
        if (!this.notesByPage.containsKey(localNote.page))
          this.notesByPage.put(localNote.page, new ArrayList());
        ((List)this.notesByPage.get(localNote.page)).add(localNote);
      }
    }
  }
}
