/*
 * A named ArrayList of JCBSubGroup objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.JCBSubGroup;

import java.util.ArrayList;

public class JCBSubGroupList extends ArrayList<JCBSubGroup> {
}
