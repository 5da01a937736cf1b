package uk.co.dalnotra.reader.network;

/**
 * Declares two integer result codes, success 1 and failure 2, and a private array listing both.
 */
public final class ResultCode
{
    public static final int successCode = 0x1;
    public static final int failureCode = 0x2;
    private static final int[] allCodes = new int[] {
            successCode, failureCode
    };

    protected ResultCode()
    {
    }
}
