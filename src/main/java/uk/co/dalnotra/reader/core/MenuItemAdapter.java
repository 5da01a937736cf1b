/*
 * Adapts an android Menu to a list, with one row per menu item that shows the item's icon and
 * title in a row inflated from menu_list_item. The count and the row contents are read from the
 * Menu each time the list asks, so they follow the Menu's current items.
 */
package uk.co.dalnotra.reader.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import uk.co.dalnotra.elt.R;

final class MenuItemAdapter extends BaseAdapter implements ListAdapter
{
    final ReaderActivity activity;
    private LayoutInflater inflater;
    private Menu menu;

    public MenuItemAdapter(ReaderActivity activity, Context context, Menu menu)
    {
        this.activity = activity;
        this.menu = menu;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount()
    {
        return menu.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return menu.getItem(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The position doubles as the id; MenuItemClickListener likewise finds the tapped item by
        // position.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        TextView label;
        ImageView icon;

        if (convertView == null)
        {
            // Inflated with a null parent, so the root's XML layout parameters are dropped; the
            // cast requires the root of menu_list_item to be a LinearLayout.
            view = (LinearLayout) inflater.inflate(R.layout.menu_list_item, null);
            icon = (ImageView) view.findViewById(R.id.menu_icon);
            label = (TextView) view.findViewById(android.R.id.text1);
        }
        else
        {
            // A recycled row already has both children, so only the lookups are repeated before
            // the data is rebound below.
            view = convertView;
            label = (TextView) view.findViewById(android.R.id.text1);
            icon = (ImageView) view.findViewById(R.id.menu_icon);
        }

        icon.setImageDrawable(menu.getItem(position).getIcon());
        label.setText(menu.getItem(position).getTitle());
        return view;
    }
}
