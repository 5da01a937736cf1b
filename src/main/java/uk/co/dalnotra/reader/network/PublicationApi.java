/*
 * Declares an empty final class with no members.
 */
package uk.co.dalnotra.reader.network;

public final class PublicationApi {
}
