package uk.co.dalnotra.reader.billing;

/**
 * Exception carrying the BillingHelper it relates to.
 */
public final class PurchaseException extends Exception {
    /**
     * Has no message; the only detail it carries is the related helper.
     */
    final BillingHelper cause;

    public PurchaseException(BillingHelper cause) {
        super();
        this.cause = cause;
    }
}
