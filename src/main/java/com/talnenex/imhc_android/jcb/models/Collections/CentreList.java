/*
 * A named ArrayList of Centre objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.Centre;

import java.util.ArrayList;

public class CentreList extends ArrayList<Centre> {

}
