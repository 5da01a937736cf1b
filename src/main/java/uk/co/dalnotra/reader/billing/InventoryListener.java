package uk.co.dalnotra.reader.billing;

import java.util.List;

/**
 * Callback for when a query finished.
 */
public interface InventoryListener {
    //Called with two lists to notify that a query operation completed.
    void onQueryFinished(List types, List results);
}
