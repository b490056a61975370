package com.talnenex.imhc_android.jcb.models.translations;

/**
 * The main class for translated error message definitions
 * related to this App.
 * 
 */
public class MobileMHCErrorObject {
	/**
	 * Both fields hold plain strings and stay null until set.
	 */
	public String E2;
	public String E4;
}
