package uk.co.dalnotra.reader.download;

public final class DownloadRegistry implements DownloadCallbacks
{
	/**
	 * A single DownloadTimer shared by every DownloadRegistry instance.
	 */
	public static DownloadTimer timer = new DownloadTimer();
}
