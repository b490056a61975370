/*
 * Holds a make id with its description.
 */
package com.talnenex.imhc_android.jcb.models;

public class Make {
    public int MakeID;
    public String MakeDescription;
}
