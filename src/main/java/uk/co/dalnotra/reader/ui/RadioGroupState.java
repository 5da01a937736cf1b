package uk.co.dalnotra.reader.ui;

import java.util.ArrayList;
import java.util.List;

import uk.co.dalnotra.reader.core.Chapter;

public final class RadioGroupState {

    final ContentsFragment group;

    public Chapter selection;
    public List items;
    public List tags;
    public boolean checked;
    public int selectedIndex;
    public int lastIndex;

    /**
     * Both indexes start at 0, and both lists start empty rather than null.
     */
    public RadioGroupState(ContentsFragment group) {
        this.group = group;

        selectedIndex = 0;
        lastIndex = 0;
        items = new ArrayList();
        tags = new ArrayList();
    }
}
