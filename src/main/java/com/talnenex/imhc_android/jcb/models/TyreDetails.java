/*
 * Holds a tyre detail's id, description and model id.
 */
package com.talnenex.imhc_android.jcb.models;

public class TyreDetails {
	public int ID;
    public String Description;
    public int ModelID;

    /**
     * Two instances are equal when their Description strings match; ID and ModelID are ignored,
     * and any other type is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof TyreDetails){
            TyreDetails tyreDetails = (TyreDetails) o;

            return (this.Description.equals(tyreDetails.Description));
        }

        return false;
    }
}
