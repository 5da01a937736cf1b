package uk.co.dalnotra.reader.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Encapsulates a View that represents a Chunk. Several elements may be
 * rendered, so to avoid repeatedly locating Views within a layout, the
 * ChunkViewHolder is tagged onto each level.
 */
final class ChunkViewHolder {
    /**
     * The major TextView in a Chunk View
     */
    TextView titleView;

    /**
     * The Linear layout containing Pagemarks
     */
    LinearLayout marksView;
}
