/*
 * Delivers a finished query's result and inventory to the parent runnable's listener; inventory is
 * null after a failed query.
 */
package uk.co.dalnotra.reader.billing;

final class ResultCallbackRunnable implements Runnable {
    final InventoryRunnable parent;
    final BillingResult result;
    final Inventory inventory;

    ResultCallbackRunnable(InventoryRunnable parent, BillingResult result, Inventory inventory) {
        this.parent = parent;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run() {
        parent.listener.onInventoryResult(result, inventory);
    }
}
