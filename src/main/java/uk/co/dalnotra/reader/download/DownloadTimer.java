/*
 * DownloadRegistry keeps a shared instance in its static timer field.
 */
package uk.co.dalnotra.reader.download;

public final class DownloadTimer
{
}
