/*
 * Reads an HTTP reply eagerly into memory: status code, message, content type and body text.
 * Status codes from 400 to 599 become IOExceptions instead of objects. The first body line is kept
 * separately as statusLine, and toJson parses whatever follows it as a JSON object.
 */
package uk.co.dalnotra.reader.network;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse
{
    private String contentType;
    private String body;
    private int statusCode;
    private String statusMessage;
    /**
     * Package-visible so the tasks can read it. It stays null when the body has no lines.
     */
    String statusLine;

    private ApiResponse(HttpURLConnection httpurlconnection)
            throws IOException
    {
        try
        {
            statusCode = httpurlconnection.getResponseCode();
        }
        catch (EOFException eofexception)
        {
            // An EOFException with no message is rewrapped as an IOException with a readable
            // message; any other EOFException is rethrown unchanged.
            if(eofexception.getMessage() == null)
            {
                throw new IOException("The remote server disconnected", eofexception);
            }
            throw eofexception;
        }
        statusMessage = httpurlconnection.getResponseMessage();
        contentType = httpurlconnection.getContentType();
        // For any 4xx or 5xx status, the body is never read. The thrown message carries the code
        // and the server's status message.
        if(statusCode >= 400 && statusCode < 600)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("Error");
            stringbuilder.append(" ");
            stringbuilder.append(statusCode);
            stringbuilder.append(" ");
            stringbuilder.append(statusMessage);
            stringbuilder.append(" ");
            stringbuilder.append("reading URL");
            stringbuilder.append(" ");
            stringbuilder.append(httpurlconnection.getURL().toString());
            throw new IOException((new StringBuilder("The server responded with error code "))

                    .append(statusCode)
                    .append(" ")
                    .append(statusMessage)
                    .toString());
        }

        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream()));
        StringBuilder bodyBuilder = new StringBuilder();
        while (true)
        {
            String line = bufferedreader.readLine();
            if (line == null)
                break;
            // The first line goes into statusLine and is also appended to the body. Each later
            // line is preceded by the line separator, so with "\n", the lines "OK" and "{}" give
            // the body "OK\n{}".
            if (statusLine == null)
            {
                statusLine = line;
            } else
            {
                bodyBuilder.append(System.getProperty("line.separator"));
            }
            bodyBuilder.append(line);
        }

        bufferedreader.close();
        body = bodyBuilder.toString();
    }

    ApiResponse(HttpURLConnection httpurlconnection, byte byte0)
            throws IOException
    {
        this(httpurlconnection);
    }

    public final JSONObject toJson()
    {
        // an empty response has no status line and no JSON part
        if (statusLine == null)
            return new JSONObject();
        String json;
        // Skips the status line plus one separator. With "OK\n{}", 1 + 2 = 3 < 5, so substring(3)
        // is "{}". A single-line body has length equal to the status line, so the JSON part is
        // null and an empty object is returned.
        if (System.getProperty("line.separator").length() + statusLine.length() < body.length())
        {
            json = body.substring(System.getProperty("line.separator").length() + statusLine.length());
        } else
        {
            json = null;
        }
        if (json == null)
            return new JSONObject();
        try
        {
            return new JSONObject(json);
        }
        catch (JSONException jsonexception)
        {
            // not valid JSON; fall back to an empty object
        }
        return new JSONObject();
    }
}
