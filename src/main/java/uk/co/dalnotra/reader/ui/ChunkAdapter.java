/*
 * Lists a chapter's chunks, drawing the current chunk with its own layout and showing each chunk's
 * mark icons. getItemViewType compares each item by identity with currentSection to choose one of
 * two view types. getView inflates the matching layout only for a new row, caches its child views
 * in a ChunkViewHolder tag, then rebinds the title and icons on every call. chunkMarks maps a
 * chunk to its list of marks; other code fills it, and clearMarks empties it.
 */
package uk.co.dalnotra.reader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.dalnotra.elt.R;
import uk.co.dalnotra.reader.core.Chunk;
import uk.co.dalnotra.reader.core.Manifest;
import uk.co.dalnotra.reader.core.PublicationActivity;
import uk.co.dalnotra.reader.database.Mark;

/**
 * Adapter which serves up chunk views when needed.
 */
public final class ChunkAdapter extends ArrayAdapter {
    /**
     * Hold on to the inflater
     */
    private final LayoutInflater inflater;

    /**
     * Every ChunkAdapter needs access to a Manifest
     */
    Manifest contentIndex;

    /**
     * The current Chunk (if any)
     */
    Chunk currentSection = null;

    /**
     * Hashmap between Chunks and their marks
     */
    Map chunkMarks = new HashMap();

    /**
     * Only empties the map and does not notify the adapter, so rows keep their old icons until the
     * list is refreshed.
     */
    public final void clearMarks() {
        chunkMarks.clear();
    }

    /**
     * Construct a chunk adapter for a book and initialise various members
     *
     * @param assetSource
     *            the activity to load the Manifest from
     */
    public ChunkAdapter(PublicationActivity assetSource) {
        // The -1 layout id is never inflated, because getView is overridden and does its own
        // inflation.
        super(assetSource, -1);
        this.inflater = (LayoutInflater) assetSource
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The manifest is opened once, here, and kept for resolving mark rows of this publication.
        this.contentIndex = Manifest.open(assetSource.getAssetSource());
    }

    @Override
    public final int getItemViewType(int position) {
        int itemType = 0;
        // getItem throws for a position outside the list; such positions fall back to type 0.
        try {
            if (getItem(position) == currentSection) {
                itemType = 1;
            }
        } catch (IndexOutOfBoundsException e) {
            // Out of range positions are treated as ordinary items
        }

        return itemType;
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list recycles a row only into
        // a view of the same layout.
        return 2;
    }

    @Override
    public final View getView(int position, View listItem, ViewGroup parent) {
        // Re-use existing views wherever possible
        if (listItem == null) {
            // Type is checked only when inflating, since a recycled row already has the layout for
            // its type.
            int viewType = getItemViewType(position);
            listItem = inflater.inflate(viewType == 1 ? R.layout.expanded_chapter_chunk_item_current
                    : R.layout.expanded_chapter_chunk_item, null);

            // Attach a ViewHolder
            ChunkViewHolder viewHolder = new ChunkViewHolder();
            viewHolder.titleView = (TextView) listItem
                    .findViewById(android.R.id.text1);
            viewHolder.marksView = (LinearLayout) listItem
                    .findViewById(R.id.chunk_page_marks);
            listItem.setTag(viewHolder);
        }

        // Update data
        ChunkViewHolder holder = (ChunkViewHolder) listItem.getTag();
        Chunk chunk = (Chunk) getItem(position);
        holder.titleView.setText(chunk.title);
        // Recycled rows would otherwise keep the previous chunk's icons.
        holder.marksView.removeAllViews();
        // Null means the chunk has no marks, so no icons are shown.
        List chunkMarkList = (List) chunkMarks.get(chunk);
        if(chunkMarkList != null) {
            // More than two marks collapse into one icon: three marks give a single "many" icon,
            // while two marks give two icons, each taken from its mark's type.
            if(chunkMarkList.size() > 2) {
                ImageView iv = (ImageView) inflater.inflate(R.layout.expanded_chapter_pagemark, holder.marksView, false);
                iv.setImageResource(R.drawable.pagemark_many);
                holder.marksView.addView(iv);
            } else {
                java.util.Iterator chunkMarksIterator = chunkMarkList.iterator();
                while(chunkMarksIterator.hasNext()) {
                    Mark aMark = (Mark) chunkMarksIterator.next();
                    ImageView iv = (ImageView) inflater.inflate(R.layout.expanded_chapter_pagemark, holder.marksView, false);
                    iv.setImageResource(aMark.type.iconRes);
                    holder.marksView.addView(iv);
                }
            }
        }

        return listItem;
    }
}
