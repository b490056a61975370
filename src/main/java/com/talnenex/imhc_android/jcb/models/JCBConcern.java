/*
 * Plain data holder for one concern: its ids, description and order, flags, labour time, default
 * status and a set of Offline-prefixed values.
 */
package com.talnenex.imhc_android.jcb.models;

public class JCBConcern {
    public int ConcernID;
    public int ItemID;
    public String ConcernDesc;
    public int ConcernOrder;
    public String Note;
    public boolean Question;
    public boolean AllowMedia;
    public boolean PartsRequired;
    public boolean MOTFail;
    public float LabourTime;
    public double OfflineLabourTime;
    public String DefaultStatus;
    public boolean AmberStatusAvailable;
    public boolean CheckType;
    public String OfflineStatus;
    public String OfflineItemDesc;
    public boolean OfflineWarranty;
    public boolean OfflineMOTFail;
    public boolean OfflinePartsRequired;
    public boolean OfflinePreIdentified;
    public boolean OfflinePreAuthorised;

    /**
     * The only field with an initialiser; it starts false for each new instance.
     */
    public boolean isConcernCompleted = false;
}
