/*
 * Checked exception carrying a message, and optionally a cause, for content that fails validation.
 */
package uk.co.dalnotra.reader.core;

public final class ContentException extends Exception {
    public ContentException(String errorMessage) {
        super(errorMessage);
    }

    public ContentException(String errorMessage, Throwable err) {
        super(errorMessage, err);
    }
}
