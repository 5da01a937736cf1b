package uk.co.dalnotra.reader.network;

/**
 * Receives a login outcome; LoginTask always passes a non-null message to onFailure.
 */
public interface LoginCallback
{
    void onSuccess();

    void onFailure(String message);
}
