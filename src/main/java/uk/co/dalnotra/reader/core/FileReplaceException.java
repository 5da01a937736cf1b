/*
 * IOException for a failed delete or rename while swapping install directories, carrying the
 * fragment involved.
 */
package uk.co.dalnotra.reader.core;

import java.io.IOException;

final class FileReplaceException extends IOException {
    final DownloadFragment fragment;

    FileReplaceException(DownloadFragment fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
