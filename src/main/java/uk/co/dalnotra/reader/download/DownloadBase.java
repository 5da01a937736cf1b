package uk.co.dalnotra.reader.download;

public class DownloadBase
{
	/**
	 * A single DownloadSettings shared by DownloadBase and all its subclasses, including
	 * ExpansionDownloadManager.
	 */
	public static DownloadSettings settings = new DownloadSettings();
}
