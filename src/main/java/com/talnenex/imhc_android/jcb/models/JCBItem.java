/*
 * Holds one item of a group, its ordering fields and its list of concerns.
 */
package com.talnenex.imhc_android.jcb.models;

import com.talnenex.imhc_android.jcb.models.Collections.JCBConcernList;

public class JCBItem {
    public int ItemID;
    public int GroupID;
    public String ItemDesc;
    public String ItemCheckType;
    public int ItemOrder;
    public JCBConcernList ItemConcernList;
}
