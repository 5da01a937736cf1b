package uk.co.dalnotra.reader.core;

/**
 * Callback interface for {@link PublicationListActivity}
 */
public interface ItemActionListener {
	/**
	 * Perform the appropriate action for the list button associated with
	 * the publication identified by <var>publication_id</var>.
	 * 
	 * @param publication_id the code of the publication
	 */
	void onPublicationAction(String publication_id);
}
