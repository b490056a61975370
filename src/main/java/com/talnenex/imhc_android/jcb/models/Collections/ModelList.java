/*
 * A named ArrayList of Model objects; its only constructor builds an empty list.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.Model;

import java.util.ArrayList;

public class ModelList extends ArrayList<Model> {
    public ModelList() {
        super();
    }
}
