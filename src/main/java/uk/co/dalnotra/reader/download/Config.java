package uk.co.dalnotra.reader.download;

/**
 * The shared instance lives in ExpansionDownloadManager.config.
 */
public final class Config
{
}
