package uk.co.dalnotra.reader.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * A BillingException has an associated BillingResult representing the error.
 */
public final class BillingException extends Exception {
     /**
      * The exception message is this result's formatted message, not the raw message passed in.
      */
     BillingResult result;

    public BillingException(final int responseCode, final String message) {
        this(new BillingResult(responseCode, message));
    }

    public BillingException(final int responseCode, final String message, final Exception cause) {
        this(new BillingResult(responseCode, message), cause);
    }

    /**
     * Both public constructors end here, building the result before super is called.
     */
    private BillingException(final BillingResult result){this(result, null);}
    private BillingException(final BillingResult result, Exception cause) {
        super(result.message, cause);
        this.result = result;
    }
}
