package uk.co.dalnotra.reader.network;

import org.json.JSONException;
import org.json.JSONObject;

public final class PublicationInfo
{
    public String description;
    public String longDescription;
    public String publicationCode;
    public int serverVersion;
    public String subtitle;
    public String title;
    public String purchaseId;

    /**
     * publication_code, title and server_version are required, and a missing one throws
     * JSONException. The optional text fields become null when absent or JSON null.
     */
    public PublicationInfo(JSONObject jsonobject)
            throws JSONException
    {
        publicationCode = jsonobject.getString("publication_code");
        title = jsonobject.getString("title");
        String s;
        String s2;

        if(jsonobject.isNull("subtitle")) {
            s = null;
        } else {
            s = jsonobject.getString("subtitle");
        }

        subtitle = s;
        if(jsonobject.isNull("description")) {
            s2 = null;
        } else {
            s2 = jsonobject.getString("description");
        }

        description = s2;
        String s3;
        if(jsonobject.isNull("long_description")) {
            s3 = null;
        } else {
            s3 = jsonobject.getString("long_description");
        }
        longDescription = s3;
        serverVersion = jsonobject.getInt("server_version");
        // Falls back to null when purchase_id is absent.
        purchaseId = jsonobject.optString("purchase_id", null);
    }
}
