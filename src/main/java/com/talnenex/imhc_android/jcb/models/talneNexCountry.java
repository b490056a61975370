/*
 * Holds a country's continent, name and subdomain.
 */
package com.talnenex.imhc_android.jcb.models;

public class talneNexCountry {
	public String Continent;
	public String Name;
	public String Subdomain;
}
