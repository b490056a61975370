/*
 * A named ArrayList of PreviousConcern objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.PreviousConcern;

import java.util.ArrayList;

public class PreviousConcernList extends ArrayList<PreviousConcern> {
}
