/*
 * Holds a previous concern's group, item and concern descriptions with its status and note.
 */
package com.talnenex.imhc_android.jcb.models;

public class PreviousConcern {
    public String GroupDescription;
    public int GroupID;
    public String ItemDescription;
    public String ConcernDescription;
    public String ConcernStatus;
    public String ConcernNote;
}
