/*
 * A final class implementing DownloadPolicy, so it cannot be subclassed.
 */
package uk.co.dalnotra.reader.download;

public final class DefaultDownloadPolicy implements DownloadPolicy
{
}
