/*
 * Holds a sub group's ids, description, item list and position.
 */
package com.talnenex.imhc_android.jcb.models;

import com.talnenex.imhc_android.jcb.models.Collections.JCBItemList;

public class JCBSubGroup {
    public int GroupID;
    public int SubGroupID;
    public String SubGroupDesc;
    public JCBItemList SubGroupItemList;
    public int SubGroupPosition;
}
