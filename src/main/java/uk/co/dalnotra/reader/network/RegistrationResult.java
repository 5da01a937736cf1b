package uk.co.dalnotra.reader.network;

/**
 * Holds one registration outcome in package-visible fields. create builds a failure result with
 * success false, attempts zero and no registration id, keeping the code and message as given.
 */
final class RegistrationResult
{
    int attempts;
    int code;
    String message;
    String registrationId;
    boolean success;

    private RegistrationResult(int i, String s)
    {
        success = false;
        code = i;
        message = s;
        attempts = 0;
        registrationId = null;
    }

    static RegistrationResult create(int purchaseResultFailureCode, String s)
    {
        return new RegistrationResult(purchaseResultFailureCode, s);
    }
}
