/*
 * Holds a centre's id, name and current date as public fields.
 */
package com.talnenex.imhc_android.jcb.models;

import java.util.Date;

public class Centre {
    public int CentreID;
    public String Name;
    public Date CurrentDate;
}
