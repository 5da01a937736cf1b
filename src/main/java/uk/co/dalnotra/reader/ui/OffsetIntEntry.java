package uk.co.dalnotra.reader.ui;

/**
 * Represents a single item within a range selector
 */
final class OffsetIntEntry implements RadioGroupAdapter {
    /**
     * The selector this entry belongs to
     */
    final SettingsDialogFragment selector;

    /**
     * Holds all possible values in this range
     */
    final int[] values;

    /**
     * The index of this item
     */
    final int index;

    /**
     * The offset for this item, used to translate this index on the range to
     * the value range
     */
    final int offset;

    /**
     * Constructs an entry for an index on a range
     *
     * @param selector
     *            the selector this entry belongs to
     * @param values
     *            data source
     * @param index
     *            index of this entry in the range
     * @param offset
     *            the offset of this entry
     */
    OffsetIntEntry(SettingsDialogFragment selector, int[] values, int index, int offset) {
        this.selector = selector;
        this.values = values;
        this.index = index;
        this.offset = offset;
    }

    /**
     * The item is the index shifted by offset: index 5 with offset 2 yields 3. The result is
     * negative when offset exceeds index.
     */
    @Override
    public final Object getItem() {
        return Integer.valueOf(index - offset);
    }

    /**
     * The icon is read from values at the unshifted index, so index must lie within values or
     * this throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public final int getIconRes() {
        return values[index];
    }
}
