/*
 * Click listener that PageMarkListFragment puts on its button bar view; it keeps the fragment it
 * was built for.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

final class ButtonBarClickListener implements android.view.View.OnClickListener {
    final android.app.Fragment fragment;

    ButtonBarClickListener(android.app.Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
    }
}
