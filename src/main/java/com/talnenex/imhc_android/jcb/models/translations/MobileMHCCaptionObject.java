/*
 * Holds one public String per caption, with no methods and no defaults, so any field that is never
 * assigned stays null and code reading a caption must allow for that.
 */
package com.talnenex.imhc_android.jcb.models.translations;

/**
 * The main class for translated message captions definitions
 * related to this App.
 */
public class MobileMHCCaptionObject {
	public String AddNew;
	public String AddMHC;
	public String DeleteConcern;
	public String ReadyToSend;
	public String InProgress;
	public String CompletedOnSite;
	public String Items;
	public String Select;
	public String Model;
	public String Make;
	public String MachineName;
	public String Complete;
	public String VHCServiceAdvisor;
	public String JobNumber;
	public String LogOut;
	/**
	 * SerialNumber and SerialNo are separate fields, so each holds its own value and setting one
	 * leaves the other unchanged.
	 */
	public String SerialNumber;
	public String On;
	public String Off;
	public String Manufacturer;
	public String NA;
	public String CopyToAll;
	public String AddMachine;
	public String Retry;
	public String SelectTemplate;
	public String Status;
	public String AverageUploadSpeed;
	public String UploadSpeed;
	public String Back;
	public String Save;
	public String Next;
	public String OK;
	public String Concern;
	public String Red;
	public String Amber;
	public String Green;
	public String Hours;
	public String UpdateAllTemplates;
	public String TyreDetailsTreadMeasurement;
	public String TyrePressure;
	/**
	 * Short fields such as Of, On and Off are plain strings like the rest and are not combined or
	 * formatted here. Any placeholder in them is left as it is until the code that reads them
	 * handles it.
	 */
	public String Of;
	public String PartsRequired;
	public String LabourTime;
	public String AdditionalNotes;
	public String PreviewImage;
	public String CustomerVideo;
	public String SecondsRemaining;
	public String Technician;
	public String Size;
	public String PreInspection;
	public String Profile;
	public String PleaseNote;
	public String Done;
	public String LOLER;
	public String Audio;
	public String DateIn;
	public String Concerns;
	public String Search;
	public String Delete;
	public String Cancel;
	public String Update;
	public String TreadPattern;
	public String Tread;
	public String Front;
	public String Right;
	public String Left;
	public String Roof;
	public String Company;
	public String Warranty;
	public String Dealers;
	public String PlayVideo;
	public String SerialNo;
	public String ModelVariant;
	public String JobPool;
	public String Gallery;
	public String PreAuthorised;
}
