/*
 * A named ArrayList of MHC objects; its only constructor builds an empty list.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.MHC;

import java.util.ArrayList;

public class MHCList extends ArrayList<MHC> {
    public MHCList() {
        super();
    }
}
