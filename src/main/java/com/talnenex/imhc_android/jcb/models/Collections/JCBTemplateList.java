/*
 * A named ArrayList of JCBTemplate objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.JCBTemplate;

import java.util.ArrayList;

public class JCBTemplateList extends ArrayList<JCBTemplate> {
}
