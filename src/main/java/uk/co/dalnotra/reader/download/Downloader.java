package uk.co.dalnotra.reader.download;

/**
 * LoginActivity keeps its DownloadManager2 through this type.
 */
public interface Downloader
{
}
