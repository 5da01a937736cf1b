/*
 * Adds the institution code, user name and password, in that order, to the login form fields; the
 * public fields are read when addParameters runs.
 */
package uk.co.dalnotra.reader.network;

import android.util.Pair;

import java.util.List;

public final class InstitutionLoginParams
    implements ParameterSource
{
    public String institutionCode;
    public String password;
    public String userName;

    public InstitutionLoginParams()
    {
    }

    public final void addParameters(List list)
    {
        list.add(new Pair("institution_code", institutionCode));
        list.add(new Pair("user_name", userName));
        list.add(new Pair("password", password));
    }
}
