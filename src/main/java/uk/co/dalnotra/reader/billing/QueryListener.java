package uk.co.dalnotra.reader.billing;

/**
 * Listener for when an inventory query finishes.
 */
public interface QueryListener {
    /**
     * When posted by InventoryRunnable, inventory is null whenever the query failed.
     */
    void onInventoryResult(BillingResult result, Inventory inventory);
}
