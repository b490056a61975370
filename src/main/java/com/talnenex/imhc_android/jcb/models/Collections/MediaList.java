/*
 * A named ArrayList of Media objects; its only constructor builds an empty list.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.Media;

import java.util.ArrayList;

public class MediaList extends ArrayList<Media> {
    public MediaList() {
        super();
    }
}
