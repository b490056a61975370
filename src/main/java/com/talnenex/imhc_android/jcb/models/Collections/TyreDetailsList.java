/*
 * A named ArrayList of TyreDetails objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.TyreDetails;

import java.util.ArrayList;

public class TyreDetailsList extends ArrayList<TyreDetails> {
}
