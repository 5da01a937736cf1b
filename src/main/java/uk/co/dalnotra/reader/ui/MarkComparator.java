package uk.co.dalnotra.reader.ui;

import java.util.Comparator;

import uk.co.dalnotra.reader.database.Mark;

/**
 * Orders a chapter's marks by the position of their page in the publication, then by type.
 */
final class MarkComparator implements Comparator<Mark> {
    final PageMarkAdapter adapter;

    MarkComparator(PageMarkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Mark a, Mark b) {
        int pages = adapter.activity.getManifest().pages.indexOf(a.page) - adapter.activity.getManifest().pages.indexOf(b.page);
        return pages != 0 ? pages : a.type.ordinal() - b.type.ordinal();
    }
}
