/*
 * Holds one group of a template, its descriptive fields and the list of its sub groups.
 */
package com.talnenex.imhc_android.jcb.models;

import com.talnenex.imhc_android.jcb.models.Collections.JCBSubGroupList;

public class JCBGroup {
    public int TemplateID;
    public int GroupID;
    public String GroupDesc;
    public int GroupOrder;
    public String GroupType;
    public String GroupImage;
    /**
     * Both completion and mandatory flags start false.
     */
    public boolean isGroupMandatory = false;
    public boolean isGroupCompleted = false;

    public JCBSubGroupList SubGroupList;

}
