/*
 * Holds thirteen int constants numbered 0 to 12 in declaration order with no gaps, and has no
 * instance state or methods.
 */
package uk.co.dalnotra.reader.core;

/**
 * Why a page is being shown; only compared for (in)equality.
 */
public final class NavigationReason {
    public static final int INITIAL = 0;
    public static final int INTENT = 1;
    public static final int SWIPE = 2;
    public static final int LINK = 3;
    public static final int BACK = 4;
    public static final int SECTION = 5;
    public static final int CHAPTER = 6;
    public static final int PAGEMARK = 7;
    public static final int NOTE = 8;
    public static final int NOTE_EDIT = 9;
    public static final int NOTE_OPEN = 10;
    public static final int NOTE_BUTTON = 11;
    public static final int UNCHANGED = 12;
}
