/*
 * A named ArrayList of JCBGroup objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.JCBGroup;

import java.util.ArrayList;

public class JCBGroupList extends ArrayList<JCBGroup> {
}
