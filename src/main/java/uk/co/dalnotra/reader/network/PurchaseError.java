package uk.co.dalnotra.reader.network;

/**
 * Failure codes of a purchase registration that may be retried.
 */
public final class PurchaseError {
    public static final int notLoggedIn = 1;
    public static final int unhandled = 2;
}
