/*
 * IOException raised when unzipping a download fails, keeping the cause and the fragment that
 * started the install.
 */
package uk.co.dalnotra.reader.core;

import java.io.IOException;

final class ExtractException extends IOException {
    final DownloadFragment fragment;

    ExtractException(DownloadFragment fragment, String message, IOException err) {
        super(message, err);
        this.fragment = fragment;
    }
}
