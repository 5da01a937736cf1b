/*
 * Lists where up navigation can lead, each with an icon resource and a navigable flag; DEFAULT has
 * no icon (-1) and is not navigable.
 */
package uk.co.dalnotra.reader.core;

import uk.co.dalnotra.elt.R;

public enum NavigationTarget
{
    DEFAULT(-1, false),
    RETURN(R.drawable.icon_return, true),
    GO_TO_CONTENTS(R.drawable.icon_contents, true);

    public boolean navigable;
    public int iconResId;

    private NavigationTarget(int iconResId, boolean navigable)
    {
        this.iconResId = iconResId;
        this.navigable = navigable;
    }
}
