/*
 * Holds an item id, concern id and default status.
 */
package com.talnenex.imhc_android.jcb.models;

public class TyreConcern {
	public int ItemID;
    public int ConcernID;
    public String DefaultStatus;

    /**
     * Takes ConcernID before ItemID, the reverse of the field order.
     */
    public TyreConcern(final int ConcernID, final int ItemID, final String DefaultStatus) {
        this.ConcernID = ConcernID;
        this.ItemID = ItemID;
        this.DefaultStatus = DefaultStatus;
    }

	/**
	 * Leaves all fields at their defaults.
	 */
	public TyreConcern() {}
}
