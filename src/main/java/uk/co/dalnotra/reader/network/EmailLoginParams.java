/*
 * Adds the email and password, in that order, to the login form fields; the public fields are read
 * when addParameters runs.
 */
package uk.co.dalnotra.reader.network;

import android.util.Pair;

import java.util.List;

public final class EmailLoginParams
    implements ParameterSource
{

    public String email;
    public String password;

    public EmailLoginParams()
    {
    }

    public final void addParameters(List list)
    {
        list.add(new Pair("email", email));
        list.add(new Pair("password", password));
    }
}
