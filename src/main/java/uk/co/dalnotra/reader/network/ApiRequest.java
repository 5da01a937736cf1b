/*
 * Sends form-encoded POST requests to the endpoint stored in ReaderPrefs and wraps each reply in
 * an ApiResponse. sendPost calls openPostConnection, which builds the URL, sets the User-Agent,
 * encodes the pairs with encodeParams and writes the body. The ApiResponse constructor then reads
 * the whole reply, and sendPost disconnects afterwards. The static block runs once at class load,
 * before any connection is opened.
 */
package uk.co.dalnotra.reader.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Pair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import uk.co.dalnotra.reader.core.BearApplication;
import uk.co.dalnotra.reader.util.ReaderPrefs;

public final class ApiRequest
{
    static
    {
        // keep-alive connections are disabled on older platforms
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
        {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Builds "<package>/<versionName> (vc: <versionCode>) HttpURLConnection Android/<release>
     * (codename: ...; inc: ...; sdk:<int>)". If the package lookup fails, "UNAVAILABLE" takes the
     * place of the version part.
     */
    private static String buildUserAgent(Context context)
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(context.getPackageName());
        stringbuilder.append("/");
        try
        {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            stringbuilder.append(packageinfo.versionName);
            stringbuilder.append(" (vc: ");
            stringbuilder.append(packageinfo.versionCode);
            stringbuilder.append(")");
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            stringbuilder.append("UNAVAILABLE");
        }

        stringbuilder.append(" HttpURLConnection Android/").append(android.os.Build.VERSION.RELEASE).append(" (codename: ").append(android.os.Build.VERSION.CODENAME).append("; inc: ").append(android.os.Build.VERSION.INCREMENTAL).append("; sdk:").append(android.os.Build.VERSION.SDK_INT).append(")");
        return stringbuilder.toString();

    }

    /**
     * Joins pairs with "&" in list order, URL-encoding each name and value as UTF-8. For example,
     * [("email","a b"), ("x","1")] gives "email=a+b&x=1", and an empty list gives "". Each pair's
     * first and second are cast to String.
     */
    public static String encodeParams(List list)
        throws UnsupportedEncodingException
    {
        StringBuilder stringbuilder = new StringBuilder();
        boolean first = true;
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            Pair pair = (Pair)iterator.next();
            if(first)
            {
                first = false;
            } else
            {
                stringbuilder.append("&");
            }
            stringbuilder.append(URLEncoder.encode((String) pair.first, "utf-8"));
            stringbuilder.append("=");
            stringbuilder.append(URLEncoder.encode((String) pair.second, "utf-8"));
        }

        return stringbuilder.toString();
    }

    private static HttpURLConnection openPostConnection(String path, List list)
            throws IOException
    {
        BearApplication application = BearApplication.getInstance();
        // The endpoint, the path and a trailing "/" are concatenated with no separator inserted
        // between endpoint and path.
        URL url = new URL((new StringBuilder()).append(ReaderPrefs.getMobapiEndpoint(application)).append(path).append("/").toString());
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        try
        {
            connection.setRequestProperty("User-Agent", buildUserAgent(application));
            connection.setDoOutput(true);
            String params = encodeParams(list);
            // The length is a character count. URLEncoder output contains only ASCII characters,
            // so with the ascii writer below it equals the byte count sent.
            connection.setFixedLengthStreamingMode(params.length());
            OutputStream outputstream = connection.getOutputStream();
            BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "ascii"));
            bufferedwriter.write(params);
            bufferedwriter.flush();
            bufferedwriter.close();
            outputstream.close();
            return connection;
        }
        catch(IOException ioexception)
        {
            // A failure while setting up or writing closes the connection before rethrowing. On
            // success, the caller owns the returned connection.
            connection.disconnect();
            throw ioexception;
        }
    }

    public static ApiResponse sendPost(String postEndpoint, List list)
            throws IOException
    {
        HttpURLConnection connection = openPostConnection(postEndpoint, list);
        try
        {
            // ApiResponse reads the status and the whole body inside its constructor, so
            // everything is in memory before finally disconnects.
            return new ApiResponse(connection, (byte) 0);
        }
        finally
        {
            connection.disconnect();
        }
    }
}
