/*
 * The root frame of one inflated reading page. It holds the Page it shows and finds its title
 * text, mark holder and web view by id on first request, then caches them. A lookup that finds
 * nothing is not cached, so it is tried again on the next call.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Page;

public class PagesPagerAdapter$PageFrameLayout extends FrameLayout
{
  /**
   * May be null: the adapter sets null here when no page exists at the frame's position.
   */
  private Page page;
  private ViewGroup pagemarksNotesHolder = null;
  private TextView titleFader = null;
  private BearWebView webView = null;

  public PagesPagerAdapter$PageFrameLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public Page getPage()
  {
    return this.page;
  }

  public ViewGroup getPagemarksNotesHolder()
  {
    // Must be called after the frame's children have been inflated. Before that the lookup returns
    // null, and callers check for null.
    if (this.pagemarksNotesHolder == null)
      this.pagemarksNotesHolder = ((ViewGroup)findViewById(R.id.pagemarks_notes_holder));
    return this.pagemarksNotesHolder;
  }

  public TextView getTitleFader()
  {
    if (this.titleFader == null)
      this.titleFader = ((TextView)findViewById(R.id.page_title_fader));
    return this.titleFader;
  }

  public BearWebView getWebView()
  {
    if (this.webView == null)
      this.webView = ((BearWebView)findViewById(R.id.page_web_view));
    return this.webView;
  }

  public void setPage(Page page)
  {
    this.page = page;
  }
}
