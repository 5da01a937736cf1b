package uk.co.dalnotra.reader.download;

/**
 * Holds one static Config for all instances and inherits DownloadBase's static settings.
 */
public final class ExpansionDownloadManager extends DownloadBase implements Downloader
{
	public static Config config = new Config();
}
