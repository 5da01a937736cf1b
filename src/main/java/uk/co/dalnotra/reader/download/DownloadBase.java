package uk.co.dalnotra.reader.download;

public class DownloadBase
{
	/**
	 * A single Settings2 shared by DownloadBase and all its subclasses, including
	 * DownloadManager2.
	 */
	public static Settings2 settings = new Settings2();
}
