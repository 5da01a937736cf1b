package uk.co.dalnotra.reader.download;

/**
 * The shared instance lives in DownloadManager2.config.
 */
public final class Config
{
}
