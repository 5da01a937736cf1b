/*
 * Lists the pagemark kinds with their Android string and drawable resource ids; the database
 * stores each kind by ordinal, which fromOrdinal maps back.
 */
package uk.co.dalnotra.reader.database;

import uk.co.dalnotra.elt.R;

public enum PagemarkType {
    // Stored in the database by ordinal, so the order matters.
    KNOW(R.string.pagemark_iknowthis, R.drawable.pagemark_iknowthis),
    NEEDSWORK(R.string.pagemark_needswork, R.drawable.pagemark_needswork),
    IMPORTANT(R.string.pagemark_important, R.drawable.pagemark_important),
    IGNORE(R.string.pagemark_ignore, R.drawable.pagemark_ignore),
    TEST(R.string.pagemark_test, R.drawable.pagemark_test),
    ASKHELP(R.string.pagemark_askforhelp, R.drawable.pagemark_askforhelp);

    public int labelRes;
    public int iconRes;

    PagemarkType(int labelRes, int iconRes) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    public static PagemarkType fromOrdinal(int i) {
        // Accepts 0 to 5 only; any other value, such as -1 or 6, yields null instead of throwing.
        if (i >= 0 && i < PagemarkType.values().length) {
            return PagemarkType.values()[i];
        }
        String.format("Invalid ordinal %d for enum", i);
        return null;
    }
}
