package uk.co.dalnotra.reader.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies one publication's fields out of an API JSON object.
 */
public final class PublicationInfo
{
    public String description;
    public String longDescription;
    public String publicationCode;
    public int serverVersion;
    public String subtitle;
    public String title;
    public String purchaseId;

    public PublicationInfo(JSONObject jsonobject)
            throws JSONException
    {
        // publication_code, title and server_version are required; if any is missing, getString or
        // getInt throws a JSONException out of the constructor.
        publicationCode = jsonobject.getString("publication_code");
        title = jsonobject.getString("title");
        // isNull is true both for an absent key and for a JSON null, and either case leaves the
        // field null.
        if(jsonobject.isNull("subtitle")) {
            subtitle = null;
        } else {
            subtitle = jsonobject.getString("subtitle");
        }

        if(jsonobject.isNull("description")) {
            description = null;
        } else {
            description = jsonobject.getString("description");
        }

        if(jsonobject.isNull("long_description")) {
            longDescription = null;
        } else {
            longDescription = jsonobject.getString("long_description");
        }
        serverVersion = jsonobject.getInt("server_version");
        // A missing purchase_id leaves the field null.
        purchaseId = jsonobject.optString("purchase_id", null);
    }
}
