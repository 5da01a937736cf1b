/*
 * Builds the marks list as one flat adapter of ListItem rows, where a row with a chapter draws as
 * a subheading and any other row draws its mark's type icon and page title. Each mark row gets a
 * MarkRowListener bound to this adapter and its item, which handles both the click and the long
 * click.
 */
package uk.co.dalnotra.reader.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.PagemarkType;

/**
 * Chapter headers, each followed by its marks. A click on a mark goes to its page; a long click
 * asks to remove it.
 */
final class PageMarkAdapter extends ArrayAdapter<ListItem> {
    final Map marksByChapter = new HashMap();
    final PublicationActivity activity;
    /**
     * Null shows every type.
     */
    PagemarkType filter;

    /**
     * The resource id -1 is never used to inflate anything, because getView inflates its own
     * layout for each row kind.
     */
    PageMarkAdapter(Activity activity) {
        super(activity, -1);
        this.activity = (PublicationActivity) activity;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and marks type 1, which matches the count of 2 above.
        return getItem(position).chapter != null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (item.chapter != null) {
            TextView header = (TextView) inflater.inflate(R.layout.expanded_chapter_subheading, parent, false);
            header.setText(item.chapter.title);
            return header;
        }
        // A row without a chapter must carry a mark, since its type and page are read with no null
        // check.
        View row = inflater.inflate(R.layout.marks_list_item, parent, false);
        ((ImageView) row.findViewById(R.id.mark_list_item_icon)).setImageResource(item.mark.type.iconRes);
        ((TextView) row.findViewById(R.id.mark_list_item_text)).setText(item.mark.page.title);
        MarkRowListener listener = new MarkRowListener(this, item);
        row.setOnClickListener(listener);
        row.setOnLongClickListener(listener);
        return row;
    }
}
