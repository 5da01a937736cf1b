/*
 * PagerAdapter that shows each KaraokePage of a blob as its own scrollable KaraokeTextView. Views
 * are built fresh in instantiateItem and removed in destroyItem, with the wrapping ScrollView
 * serving as the page key.
 */
package uk.co.dalnotra.reader.ui.blob;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.BlobLayout;
import uk.co.dalnotra.reader.ui.blob.karaoke.KaraokePage;
import uk.co.dalnotra.reader.ui.blob.karaoke.KaraokeTextView;

public final class BlobPagerAdapter extends PagerAdapter {
    private BlobLayout blob;
    private View.OnClickListener pageClickListener;
    private List pages = null;

    public BlobPagerAdapter(List pages, BlobLayout blob, View.OnClickListener pageClickListener) {
        this.pages = pages;
        this.blob = blob;
        this.pageClickListener = pageClickListener;
    }

    @Override
    public final int getCount() {
        return this.pages.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        KaraokePage page = (KaraokePage) pages.get(position);
        ScrollView scrollView = new ScrollView(container.getContext());
        // The text size comes from blob.karaoke, so this adapter only works for blobs that carry
        // karaoke data.
        KaraokeTextView karaokeTextView = new KaraokeTextView(container.getContext(), blob.karaoke.textSize);
        karaokeTextView.setTextColor(container.getContext().getResources().getColor(R.color.mainText));
        karaokeTextView.setPageText(page);
        karaokeTextView.setBlob(blob);
        karaokeTextView.renderPage();
        // The text view's id is its page index, so page 2 gets id 2, and the single shared click
        // listener receives views that differ by id.
        karaokeTextView.setId(position);
        scrollView.addView(karaokeTextView);
        container.addView(scrollView);
        karaokeTextView.setOnClickListener(pageClickListener);
        return scrollView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ScrollView itself, so an identity check is enough.
        return view == ((View) object);
    }
}
