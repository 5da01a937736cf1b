package uk.co.dalnotra.reader.download;

public final class DownloadRegistry implements DownloadCallbacks
{
	/**
	 * A single Timer2 shared by every DownloadRegistry instance.
	 */
	public static Timer2 timer = new Timer2();
}
