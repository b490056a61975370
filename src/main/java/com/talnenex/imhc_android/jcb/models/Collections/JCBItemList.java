/*
 * A named ArrayList of JCBItem objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.JCBItem;

import java.util.ArrayList;

public class JCBItemList extends ArrayList<JCBItem> {
}
