/*
 * Holds a session token with its database id, country details and location match flag.
 */
package com.talnenex.imhc_android.jcb.models;

public class SessionTokenBase {
    public int DatabaseID;
    public String SessionTokenID;
    public String CountryImage;
    public String CountryAbbreviation;
    public boolean LocationMatch;
}
