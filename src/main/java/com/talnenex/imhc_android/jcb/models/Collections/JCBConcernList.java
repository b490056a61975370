/*
 * A named ArrayList of JCBConcern objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.JCBConcern;

import java.util.ArrayList;

public class JCBConcernList extends ArrayList<JCBConcern> {
}
