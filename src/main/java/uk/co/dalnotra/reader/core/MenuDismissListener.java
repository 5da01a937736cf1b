/*
 * Passes popup-window dismissal to the activity's static onOverflowDismissed hook, the same hook
 * MenuItemClickListener calls after it dismisses the overflow popup itself.
 */
package uk.co.dalnotra.reader.core;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener
{
    final ReaderActivity activity;

    MenuDismissListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDismiss()
    {
        ReaderActivity.onOverflowDismissed(this.activity);
    }
}
