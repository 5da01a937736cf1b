/*
 * Registered on the contents fragment's view for system UI visibility changes. It holds the
 * fragment, but its handler does nothing with the flags.
 */
package uk.co.dalnotra.reader.ui;

import android.view.View;

final class SystemUiListener 
	implements View.OnSystemUiVisibilityChangeListener {

    final ContentsFragment fragment;
    SystemUiListener(ContentsFragment f) {
        fragment = f;
    }

	@Override public void onSystemUiVisibilityChange(int flags) {
	}
}
