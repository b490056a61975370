/*
 * A named ArrayList of talneNexCountry objects that adds no behaviour of its own.
 */
package com.talnenex.imhc_android.jcb.models.Collections;

import com.talnenex.imhc_android.jcb.models.talneNexCountry;

import java.util.ArrayList;

public class talneNexCountryList extends ArrayList<talneNexCountry> {
}
