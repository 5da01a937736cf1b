/*
 * List adapter for PageMarkDialog that shows one row per PagemarkType, in enum declaration order.
 * Positions map straight to enum ordinals, and markAt and getItemId turn positions past the end
 * into null or -1 instead of throwing. Each row is inflated fresh with the type's icon and label.
 * A row gets a highlight background when its type is in the marks list.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.database.PagemarkType;

public final class MarkListAdapter extends ArrayAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Types to highlight. The list starts empty and is checked with contains, so entries must be
     * PagemarkType values to match.
     */
    List marks;
    final PageMarkDialog owner;

    public MarkListAdapter(PageMarkDialog owner, Context context) {
        // Rows come from the getView override below, not from the layout id passed here.
        super(context, -1, PagemarkType.values());
        this.owner = owner;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        marks = new ArrayList();
    }

    /**
     * Example: with three types, position 2 returns the third type and position 3 returns null.
     */
    public static PagemarkType markAt(int position) {
        PagemarkType[] types = PagemarkType.values();
        PagemarkType type;
        if (types.length <= position) {
        	type = null;
        } else {
        	type = types[position];
        }
        return type;
    }

    @Override
    public final int getCount() {
        return PagemarkType.values().length;
    }

    @Override
    public final Object getItem(int position) {
        return markAt(position);
    }

    @Override
    public final long getItemId(int position) {
        // Because values() is in ordinal order, the id equals the position for every valid
        // position.
        PagemarkType[] types = PagemarkType.values();
        long id;
        if (types.length <= position) {
        	id = -1;
        } else {
        	id = types[position].ordinal();
        }
        return id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PagemarkType type = markAt(position);
        View view;

        if (type == null) {
            view = null;
        } else {
            // convertView is ignored, so a new row is inflated on every call.
            View row = inflater.inflate(R.layout.marks_list_item, parent, false);
            ImageView icon = (ImageView)row.findViewById(R.id.mark_list_item_icon);
            TextView label = (TextView)row.findViewById(R.id.mark_list_item_text);
            icon.setImageResource(type.iconRes);
            label.setText(type.labelRes);
            // Only highlighted rows get a background set. Since rows are never reused, every other
            // row keeps the layout's default background.
            if (marks != null && marks.contains(type)) {
                row.setBackgroundColor(owner.getResources().getColor(R.color.baseTextDark));
            }
            
            return row;
        }
        
        return view;
    }
}
