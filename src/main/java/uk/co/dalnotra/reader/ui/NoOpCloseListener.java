/*
 * Default close listener used while no ListingCloseListener activity is attached; it ignores the
 * call.
 */
package uk.co.dalnotra.reader.ui;

final class NoOpCloseListener implements ListingCloseListener {
    @Override
    public final void onClose() {
    }
}
