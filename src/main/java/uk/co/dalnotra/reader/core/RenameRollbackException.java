/*
 * IOException for when the new install could not be moved into place and the old copy could not be
 * moved back either.
 */
package uk.co.dalnotra.reader.core;

import java.io.IOException;

final class RenameRollbackException extends IOException {
    final DownloadFragment fragment;

    RenameRollbackException(DownloadFragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
