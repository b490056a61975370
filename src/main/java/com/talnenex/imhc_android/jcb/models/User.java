/*
 * Holds an access token with its expiry value plus the user's culture, uploader URL, ids, full
 * name and dealer culture.
 */
package com.talnenex.imhc_android.jcb.models;

public class User {
    public String access_token;
    public int expires_in;

	public String UserCulture;
	public String UploaderUrl;
	public int UserID;
	public int DealerID;
	public String FullName;
    public String DealerCulture;
}
