/*
 * A named ArrayList of Tyre objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.Tyre;

import java.util.ArrayList;

public class TyreList extends ArrayList<Tyre> {
}
