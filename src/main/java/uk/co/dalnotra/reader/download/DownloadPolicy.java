/*
 * An empty interface that declares no methods to implement.
 */
package uk.co.dalnotra.reader.download;

public interface DownloadPolicy {
}
