/*
 * Pairs a billing response code with a readable message. Code 0 counts as success and every other
 * code as failure.
 */
package uk.co.dalnotra.reader.billing;

/**
 * Represents the result of an in-app billing operation:
 * a response code and a string message.
 */
public final class BillingResult {
    public int responseCode;
    public String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null or blank message is replaced by the code's description. Otherwise the description
        // is appended, so "Timed out" becomes "Timed out (response: <description>)".
        if ((message == null) || (message.trim().length() == 0)) {
            this.message = BillingHelper.getResponseDesc(responseCode);
        }
        else {
            this.message = message + " (response: " + BillingHelper.getResponseDesc(responseCode) + ")";
        }
    }

    public final boolean isSuccess() {
        return responseCode == 0;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
