/*
 * Holds one note's text, author and creation date as strings.
 */
package com.talnenex.imhc_android.jcb.models;

public class NoteLog {
    public String Description;
    public String CreatedBy;
    public String CreatedDate;
}
