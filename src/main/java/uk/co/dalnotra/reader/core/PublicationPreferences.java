package uk.co.dalnotra.reader.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to the shared preferences of a publication.
 */
public final class PublicationPreferences {

	SharedPreferences prefs;
	
	/**
	 * Creates object for retrieving and setting preferences in the
	 * publication's shared preferences.
	 * 
	 * @param ctx the application's context
	 * @param pubid the identifier of the publication for which
	 * preferences will be retrieved.
	 */
	public PublicationPreferences(final Context ctx, final String pubid) {
		// Each publication gets its own file, so id "abc" uses "pub.abc". This is separate from
		// the "reader" file that JavascriptBridge writes.
		prefs = ctx.getSharedPreferences("pub." + pubid, Context.MODE_PRIVATE);
	}
};
