package uk.co.dalnotra.reader.download;

/**
 * A final class with no fields or methods, so its instances carry no state.
 */
public final class DownloadSettings {
}
