/*
 * Bundles everything stored for one offline check: template, check header, tyres, media list and
 * destination, notes, and flags for attached media and upload.
 */
package com.talnenex.imhc_android.jcb.models;

import com.talnenex.imhc_android.jcb.models.Collections.MediaList;
import com.talnenex.imhc_android.jcb.models.Collections.NoteLogList;
import com.talnenex.imhc_android.jcb.models.Collections.TyreList;

public class OfflineMultipleMHCData {
    public JCBTemplate template;
    public MHC objectOfMHC;
    public TyreList tyreList;
    public MediaList offlineMediaList;
    public MediaDestination mediaDestination;
    public boolean isMediaAttached;
    public boolean isDataUploaded;
    public NoteLogList noteLogList;
}
