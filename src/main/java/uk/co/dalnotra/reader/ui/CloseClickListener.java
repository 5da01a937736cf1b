/*
 * Sends a click on the listing's close button to the fragment's current ListingCloseListener: the
 * attached activity, or the shared no-op default.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final PageMarkListFragment fragment;

    CloseClickListener(PageMarkListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.listener.onClose();
    }
}
