/*
 * Pairs a group id and description with a list of previous concerns.
 */
package com.talnenex.imhc_android.jcb.models;

import com.talnenex.imhc_android.jcb.models.Collections.PreviousConcernList;

public class JCBPreviousConcernGroup {
    public int GroupID;
    public String GroupDescription;
    public PreviousConcernList previousConcernList;

    /**
     * Sets only the id and description; previousConcernList stays null until assigned.
     */
    public JCBPreviousConcernGroup(final int GroupID, final String GroupDescription) {
        this.GroupID = GroupID;
        this.GroupDescription = GroupDescription;
    }

    public JCBPreviousConcernGroup() {
    }
}
