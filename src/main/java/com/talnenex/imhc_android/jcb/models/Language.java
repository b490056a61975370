/*
 * Pairs a culture string with a display name.
 */
package com.talnenex.imhc_android.jcb.models;

public class Language {
    public String Culture;
    public String Name;
}
