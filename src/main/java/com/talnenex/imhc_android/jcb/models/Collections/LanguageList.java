/*
 * A named ArrayList of Language objects; its only constructor builds an empty list.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.Language;

import java.util.ArrayList;

public class LanguageList extends ArrayList<Language> {

    public LanguageList() {
        super();
    }
}
