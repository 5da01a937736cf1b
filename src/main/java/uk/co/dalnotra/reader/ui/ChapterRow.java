package uk.co.dalnotra.reader.ui;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.reader.core.Chapter;

public final class ChapterRow {

    final ContentsFragment fragment;

    public Chapter chapter;
    public List progress;
    public List scores;
    public boolean expanded;
    public int noteCount;
    public int markCount;

    /**
     * Both counts start at 0, and both lists start empty rather than null.
     */
    public ChapterRow(ContentsFragment fragment) {
        this.fragment = fragment;

        noteCount = 0;
        markCount = 0;
        progress = new ArrayList();
        scores = new ArrayList();
    }
}
