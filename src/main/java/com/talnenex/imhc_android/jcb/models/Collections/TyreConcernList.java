/*
 * A named ArrayList of TyreConcern objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.TyreConcern;

import java.util.ArrayList;

public class TyreConcernList extends ArrayList<TyreConcern> {
}
