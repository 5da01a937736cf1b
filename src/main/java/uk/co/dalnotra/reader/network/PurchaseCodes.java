package uk.co.dalnotra.reader.network;

/**
 * Failure codes of a purchase registration that the server refused for good.
 */
public final class PurchaseCodes {
    public static final int REGISTRATION_REJECTED = 3;
    public static final int REGISTRATION_INVALID = 4;
}
