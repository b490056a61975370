/*
 * Holds the header data of one check: job and vehicle details, customer, mileage values, template
 * id and version, dates, offline flags and previous concerns.
 */
package com.talnenex.imhc_android.jcb.models;

import com.talnenex.imhc_android.jcb.models.Collections.PreviousConcernList;

import java.util.Date;

public class MHC {
    public int ID;
    public String JobNumber;
    public String Registration;
    public String VehicleVariant;
    public String VehicleVIN;
    public String CustomerFullName;
    public int Mileage;
    public String CustomerCompanyName;
    public String WorkshopTechnician;
    public int TemplateID;
    public Date DateIn;
    /**
     * The only initialised field: OdometerAvailable starts true, every other field starts at its
     * type default.
     */
    public boolean OdometerAvailable = true;
    public int ModelID;
    public int MakeID;
    public String dateStarted;
    public String dateCompleted;
    public boolean isOfflineMHC;
    public PreviousConcernList PreviousConcernList;
    public int TemplateVersion;
    public int ExternalSystemMileage;
    public String MachineID;
    public boolean isOfflineAndReadyForUpload;
    public boolean OfflineForOnlineModeChecked;
}
