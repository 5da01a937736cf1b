package uk.co.dalnotra.reader.download;

/**
 * LoginActivity keeps its ExpansionDownloadManager through this type.
 */
public interface Downloader
{
}
