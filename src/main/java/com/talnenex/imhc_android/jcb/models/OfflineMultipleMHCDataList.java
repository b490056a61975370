/*
 * A named ArrayList of offline check bundles, adding no members of its own.
 */
package com.talnenex.imhc_android.jcb.models;

import java.util.ArrayList;

public class OfflineMultipleMHCDataList extends ArrayList<OfflineMultipleMHCData> {
}
