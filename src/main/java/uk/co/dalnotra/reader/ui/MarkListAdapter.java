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
    List marks;
    final PageMarkDialog owner;

    /**
     * The -1 layout id is never inflated by the base class, because getView inflates
     * marks_list_item itself.
     */
    public MarkListAdapter(PageMarkDialog pagemarkdialog, Context context1) {
        super(context1, -1, PagemarkType.values());
        owner = pagemarkdialog;
        context = context1;
        inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        marks = new ArrayList();
    }

    /**
     * Returns null for any index past the last PagemarkType. getCount equals values().length, so
     * list positions always map to a type.
     */
    public static PagemarkType markAt(int i) {
        PagemarkType apagemarktype[];
        PagemarkType pagemarktype;
        apagemarktype = PagemarkType.values();
        if (apagemarktype.length <= i) {
        	pagemarktype = null;
        } else {
        	pagemarktype = apagemarktype[i];
        }
        return pagemarktype;
    }

    @Override
    public final int getCount() {
        return PagemarkType.values().length;
    }

    @Override
    public final Object getItem(int i) {
        return markAt(i);
    }

    /**
     * Ids follow declaration order, so values()[2] gets id 2. An index past the end gets -1.
     */
    @Override
    public final long getItemId(int i) {
        PagemarkType apagemarktype[];
        long l; 
        
        apagemarktype = PagemarkType.values();
        if (apagemarktype.length <= i) {
        	l = -1;
        } else {
        	l = apagemarktype[i].ordinal();
        }
        return l;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewgroup) {
        PagemarkType pagemarktype;
        View view;

        pagemarktype = markAt(i);
        if (pagemarktype == null) {
            view = null;
        } else {
            View view1 = inflater.inflate(R.layout.marks_list_item, viewgroup, false);
            ImageView imageview = (ImageView)view1.findViewById(R.id.mark_list_item_icon);
            TextView textview = (TextView)view1.findViewById(R.id.mark_list_item_text);
            imageview.setImageResource(pagemarktype.iconRes);
            textview.setText(pagemarktype.labelRes);
            // Types held in marks are drawn on the baseTextDark background. A null marks list
            // highlights nothing.
            if (marks != null && marks.contains(pagemarktype)) {
                view1.setBackgroundColor(owner.getResources().getColor(R.color.baseTextDark));
            }
            
            return view1;
        }
        
        return view;
    }
}
