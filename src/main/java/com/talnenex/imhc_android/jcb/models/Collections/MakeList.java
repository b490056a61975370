/*
 * A named ArrayList of Make objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.Make;

import java.util.ArrayList;

public class MakeList extends ArrayList<Make> {
}
