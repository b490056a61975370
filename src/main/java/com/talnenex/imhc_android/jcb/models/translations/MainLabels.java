package com.talnenex.imhc_android.jcb.models.translations;

import com.talnenex.imhc_android.jcb.support.PreferencesStore;

/**
 * Main labels shown across the application.
 */
public class MainLabels {
    /**
     * Each field is the built-in English default for one label. Its getter looks the label up
     * under a string key, which here matches the field name, and falls back to this value when the
     * stored translation is null or whitespace only. Renaming a field does not change the key,
     * which is written out in the getter.
     */
    private static String na = "N/A";
    private static String items = "Items";
    private static String ok = "OK";
    private static String pleaseNote = "Please note";
    private static String thereWasAnErrorDialog = "There was an error. Please reload.";
    private static String thereWasAnErrorBigDialog = "There was a problem with your internet connection. Please turn your Internet connection on and reload.";
    private static String pleaseWaitWhileMediaIsUploading = "Please wait. Upload in progress\u2026";
    private static String pleaseWaitDownloadInProgress = "Please wait. Download in progress\u2026";
    private static String pleaseMakeSureAllBoxesAreFilled = "Please make sure all boxes are filled to continue.";
    private static String retry = "Retry";
    private static String attachingPleaseWait = "Attaching, please wait...";
    private static String audio = "Audio";


    private static String wrongEmailPasswordOrLocked = "The email or password you have entered is invalid or your account may be locked.";


    private static String next = "Next";
    private static String cancel = "Cancel";
    private static String select = "Select";
    private static String save = "Save";
    private static String done = "Done";
    private static String complete = "Complete";
    private static String delete = "Delete";
    private static String back = "Back";
    private static String upload = "Upload";
    private static String off = "Off";
    private static String on = "On";
    private static String copyToAll = "Copy to all";
    private static String update = "Update";
    private static String search = "Search";
    private static String gallery = "Gallery";
    private static String addNew = "Add New";
    private static String preInspection = "Pre-inspection";
    private static String left = "Left";
    private static String right = "Right";
    private static String front = "Front";
    private static String addMHC = "Add MHC";
    private static String LOLER = "LOLER";
    private static String addMachine = "Add Machine";


    private static String selectTemplate = "Select Template";
    private static String dealers = "Dealers";
    private static String jobPool = "Job Pool";
    private static String technician = "Technician";
    private static String profile = "Profile";
    private static String logOut = "Log Out";
    private static String readyToSend = "Ready to Send";


    private static String areYouSureYouWouldLikeToCancelTheUpload = "Are you sure you would like to cancel the upload?";
    private static String startOfflineUploadDialog = "The data upload is about to start. Please ensure your device is connected to the Internet.";
    private static String averageUploadSpeed = "Average upload speed";
    private static String uploadSpeed = "Upload Speed";
    private static String waitingForUpload = "Waiting...";
    private static String secondsRemaining = "seconds remaining";
    private static String areYouSureYouWantToDeleteThisData = "Are you sure you want to delete this data?";
    private static String dataSuccessfullyUploadedDialog = "Data successfully uploaded.";
    private static String uploadHasFailedPleaseRetry = "The upload failed. Please retry.";


    /**
     * The texts from here to noteCompletedHealthCheck carry numbered placeholders such as {0}. A
     * translation must keep the same indices with the same meaning. The fallback only rejects
     * blank text, so a translation that drops or renumbers a placeholder is still returned.
     */
    private static String noteStartedBy = "The health check has been started by {0}.";
    private static String noteManualCreate = "The health check was created as part of Manual creating via {0} App.";
    private static String noteJobPoolCreated = "The health check was created as part of Job Pool selection via {0} App.";
    /**
     * This text has three values: the new template in {0}, the old one in {1}, and the one who
     * made the change in {2}. A translation may reorder the words, e.g. "{2} changed the template
     * from {1} to {0}", as long as each index keeps its meaning.
     */
    private static String noteTemplateUpdated = "The health check template was updated to {0} from {1} by {2}.";
    private static String noteDeletedConcern = "{0} concern has been deleted by {1}.";
    private static String noteAddedConcern = "{0} concern has been added by {1}.";
    private static String notePreInspectionRecordedVideo = "{0} pre-inspection video has been recorded by {1}.";
    private static String noteCapturedPreInspectionPhoto = "{0} pre-inspection photo has been captured by {1}.";
    private static String noteVideoDeletedBy = "{0} video has been deleted by {1}.";
    private static String notePhotoDeletedBy = "{0} photo has been deleted by {1}.";
    private static String noteCustomerRecordedVideo = "{0} customer video has been recorded by {1}.";
    private static String noteRecordedVideo = "{0} video for {1} has been recorded by {2}.";
    private static String noteCapturedPhoto = "{0} photo for {1} has been captured by {2}.";
    /**
     * Here the actor is {0} and the hours are {1}. That is the reverse of most notes above, where
     * the actor comes last.
     */
    private static String noteAddedHours = "{0} updated the hours to {1}.";
    private static String notePartsRequired = "Parts Required has been changed to {0} for {1} by {2}.";
    private static String notePreAuthorised = "PreAuthorised has been changed to {0} for {1} by {2}.";
    private static String noteCompletedOnSite = "Completed on site has been changed to {0} for {1} by {2}.";
    private static String noteCompletedHealthCheck = "The health check has been completed by {0}.";
    private static String partsRequired = "Parts Req'd";
    private static String preAuthorised = "Pre-Auth'd";
    private static String completedOnSite = "Completed on site";
    private static String concern = "Concern";
    private static String concerns = "Concerns";
    private static String additionalNotes = "Additional Notes";
    private static String takeAPictureDialog = "Would you like to capture media?";
    private static String recordVideoForCustomerDialog = "Would you like to record a video for the customer?";
    private static String openedCameraOnDeviceDialog = "The camera of your device is activated in another app and can't be used. Please close the other app and try again.";
    private static String deleteVideoDialog = "Are you sure you want to delete this video?";
    private static String deletePhotoDialog = "Are you sure you want to delete this photo?";
    private static String doNotHaveCamera = "Sorry, your device does not have a back facing camera.";
    private static String areYouSureYouWantToDeleteThisConcern = "Are you sure you want to delete this concern?";
    private static String deleteConcern = "Delete Concern";
    private static String incorrectMachineHours = "Incorrect machine hours, please check instrument cluster.";
    private static String unableToReadOdometer = "Unable to read odometer";
    private static String labourTime = "Labour Time";
    private static String previewImage = "Preview Image";
    private static String playVideo = "Play Video";


    private static String updateAllTemplates = "Update all templates";


    private static String tyrePressure = "Tyre Pressure";
    private static String tread = "Tread";
    private static String treadPattern = "Tread Pattern";
    private static String red = "Red";
    private static String amber = "Amber";
    private static String green = "Green";
    private static String jobNumber = "Job Number";
    private static String dateIn = "Date In";
    private static String manufacturer = "Manufacturer";
    private static String size = "Size";
    private static String serialNumber = "Serial Number";
    private static String model = "Model";
    private static String roof = "Roof";
    private static String tyreDetailsTreadMeasurement = "Tyre Details / Tread Measurement";
    private static String successfullyCopiedToAllTyres = "Successfully copied to all tyres.";
    private static String wouldYouLikeToCaptureMediaForTyre = "Would you like to capture photo or record video for the current tyre?";
    private static String turnDeviceToLandscapeModeDialog = "Please ensure the device is in landscape mode.";
    private static String notSupportedResolution = "The resolution of the second camera is too low.";


    /**
     * The 7 is literal text. Nothing in this class ties it to a length check, so a changed rule
     * means editing this default and every stored translation as well.
     */
    private static String serialNumberRequiresDigits = "Northwind serial number requires to be 7 digits.";


    private static String machineName = "Machine Name";


    private static String fileUploadedSuccessfully = "File has been uploaded successfully.";
    private static String fileAttachedSuccessfully = "File(s) have been attached successfully.";
    private static String of = "of";
    private static String hours = "Hours";


    private static String serialNo = "Serial No.";
    private static String enterMachineDetails = "Enter machine details";


    private static String showConcernsFor = "Show concerns for";
    private static String showPreviousConcerns = "Show previous concerns.";
    private static String customerVideo = "Customer Video";
    private static String modelVariant = "Model Variant";
    private static String make = "Make";
    private static String company = "Company";
    private static String status = "Status";
    private static String inProgress = "In Progress";
    private static String warranty = "Warranty";


    private static String newVersionDialog = "There is a new version available, please update the app.";
    private static String majorVersionDialog = "There is a new major release available, please update the app.";
    private static String startMHCDialog = "Are you sure you want to start this MHC?";


    /**
     * Every getter below has this shape. Nothing is cached, so each call reads PreferencesStore
     * again and a translation stored later shows up on the next call. The key literal must match
     * the stored key exactly. A key with no stored translation shows the English default, provided
     * the store gives null or blank text for it.
     */
    public static String getNa() {
        return returnCorrectValue(na, PreferencesStore.getTranslation("na"));
    }

    public static String getItems() {
        return returnCorrectValue(items, PreferencesStore.getTranslation("items"));
    }

    public static String getOk() {
        return returnCorrectValue(ok, PreferencesStore.getTranslation("ok"));
    }

    public static String getPleaseNote() {
        return returnCorrectValue(pleaseNote, PreferencesStore.getTranslation("pleaseNote"));
    }

    public static String getThereWasAnErrorDialog() {
        return returnCorrectValue(thereWasAnErrorDialog, PreferencesStore.getTranslation("thereWasAnErrorDialog"));
    }

    public static String getThereWasAnErrorBigDialog() {
        return returnCorrectValue(thereWasAnErrorBigDialog, PreferencesStore.getTranslation("thereWasAnErrorBigDialog"));
    }

    public static String getPleaseWaitWhileMediaIsUploading() {
        return returnCorrectValue(pleaseWaitWhileMediaIsUploading, PreferencesStore.getTranslation("pleaseWaitWhileMediaIsUploading"));
    }

    public static String getPleaseWaitDownloadInProgress() {
        return returnCorrectValue(pleaseWaitDownloadInProgress, PreferencesStore.getTranslation("pleaseWaitDownloadInProgress"));
    }

    public static String getPleaseMakeSureAllBoxesAreFilled() {
        return returnCorrectValue(pleaseMakeSureAllBoxesAreFilled, PreferencesStore.getTranslation("pleaseMakeSureAllBoxesAreFilled"));
    }

    public static String getRetry() {
        return returnCorrectValue(retry, PreferencesStore.getTranslation("retry"));
    }

    public static String getAttachingPleaseWait() {
        return returnCorrectValue(attachingPleaseWait, PreferencesStore.getTranslation("attachingPleaseWait"));
    }

    public static String getAudio() {
        return returnCorrectValue(audio, PreferencesStore.getTranslation("audio"));
    }


    public static String getWrongEmailPasswordOrLocked() {
        return returnCorrectValue(wrongEmailPasswordOrLocked, PreferencesStore.getTranslation("wrongEmailPasswordOrLocked"));
    }


    public static String getNext() {
        return returnCorrectValue(next, PreferencesStore.getTranslation("next"));
    }

    public static String getCancel() {
        return returnCorrectValue(cancel, PreferencesStore.getTranslation("cancel"));
    }

    public static String getSelect() {
        return returnCorrectValue(select, PreferencesStore.getTranslation("select"));
    }

    public static String getSave() {
        return returnCorrectValue(save, PreferencesStore.getTranslation("save"));
    }

    public static String getDone() {
        return returnCorrectValue(done, PreferencesStore.getTranslation("done"));
    }

    public static String getComplete() {
        return returnCorrectValue(complete, PreferencesStore.getTranslation("complete"));
    }

    public static String getDelete() {
        return returnCorrectValue(delete, PreferencesStore.getTranslation("delete"));
    }

    public static String getBack() {
        return returnCorrectValue(back, PreferencesStore.getTranslation("back"));
    }

    public static String getUpload() {
        return returnCorrectValue(upload, PreferencesStore.getTranslation("upload"));
    }

    public static String getOff() {
        return returnCorrectValue(off, PreferencesStore.getTranslation("off"));
    }

    public static String getOn() {
        return returnCorrectValue(on, PreferencesStore.getTranslation("on"));
    }

    public static String getCopyToAll() {
        return returnCorrectValue(copyToAll, PreferencesStore.getTranslation("copyToAll"));
    }

    public static String getUpdate() {
        return returnCorrectValue(update, PreferencesStore.getTranslation("update"));
    }

    public static String getSearch() {
        return returnCorrectValue(search, PreferencesStore.getTranslation("search"));
    }

    public static String getGallery() {
        return returnCorrectValue(gallery, PreferencesStore.getTranslation("gallery"));
    }

    public static String getAddNew() {
        return returnCorrectValue(addNew, PreferencesStore.getTranslation("addNew"));
    }

    public static String getPreInspection() {
        return returnCorrectValue(preInspection, PreferencesStore.getTranslation("preInspection"));
    }

    public static String getLeft() {
        return returnCorrectValue(left, PreferencesStore.getTranslation("left"));
    }

    public static String getRight() {
        return returnCorrectValue(right, PreferencesStore.getTranslation("right"));
    }

    public static String getFront() {
        return returnCorrectValue(front, PreferencesStore.getTranslation("front"));
    }

    public static String getAddMHC() {
        return returnCorrectValue(addMHC, PreferencesStore.getTranslation("addMHC"));
    }

    /**
     * The key is in upper case like the field, unlike the camelCase keys around it. It is looked
     * up exactly as written.
     */
    public static String getLOLER() {
        return returnCorrectValue(LOLER, PreferencesStore.getTranslation("LOLER"));
    }

    public static String getAddMachine() {
        return returnCorrectValue(addMachine, PreferencesStore.getTranslation("addMachine"));
    }


    public static String getSelectTemplate() {
        return returnCorrectValue(selectTemplate, PreferencesStore.getTranslation("selectTemplate"));
    }

    public static String getDealers() {
        return returnCorrectValue(dealers, PreferencesStore.getTranslation("dealers"));
    }

    public static String getJobPool() {
        return returnCorrectValue(jobPool, PreferencesStore.getTranslation("jobPool"));
    }

    public static String getTechnician() {
        return returnCorrectValue(technician, PreferencesStore.getTranslation("technician"));
    }

    public static String getProfile() {
        return returnCorrectValue(profile, PreferencesStore.getTranslation("profile"));
    }

    public static String getLogOut() {
        return returnCorrectValue(logOut, PreferencesStore.getTranslation("logOut"));
    }

    public static String getReadyToSend() {
        return returnCorrectValue(readyToSend, PreferencesStore.getTranslation("readyToSend"));
    }


    public static String getAreYouSureYouWouldLikeToCancelTheUpload() {
        return returnCorrectValue(areYouSureYouWouldLikeToCancelTheUpload, PreferencesStore.getTranslation("areYouSureYouWouldLikeToCancelTheUpload"));
    }

    public static String getStartOfflineUploadDialog() {
        return returnCorrectValue(startOfflineUploadDialog, PreferencesStore.getTranslation("startOfflineUploadDialog"));
    }

    public static String getAverageUploadSpeed() {
        return returnCorrectValue(averageUploadSpeed, PreferencesStore.getTranslation("averageUploadSpeed"));
    }

    public static String getUploadSpeed() {
        return returnCorrectValue(uploadSpeed, PreferencesStore.getTranslation("uploadSpeed"));
    }

    /**
     * The key is "waitingForUpload" although the default reads "Waiting...". The key, not the
     * text, links this label to its translation.
     */
    public static String getWaitingForUpload() {
        return returnCorrectValue(waitingForUpload, PreferencesStore.getTranslation("waitingForUpload"));
    }

    public static String getSecondsRemaining() {
        return returnCorrectValue(secondsRemaining, PreferencesStore.getTranslation("secondsRemaining"));
    }

    public static String getAreYouSureYouWantToDeleteThisData() {
        return returnCorrectValue(areYouSureYouWantToDeleteThisData, PreferencesStore.getTranslation("areYouSureYouWantToDeleteThisData"));
    }

    public static String getDataSuccessfullyUploadedDialog() {
        return returnCorrectValue(dataSuccessfullyUploadedDialog, PreferencesStore.getTranslation("dataSuccessfullyUploadedDialog"));
    }

    public static String getUploadHasFailedPleaseRetry() {
        return returnCorrectValue(uploadHasFailedPleaseRetry, PreferencesStore.getTranslation("uploadHasFailedPleaseRetry"));
    }


    public static String getNoteStartedBy() {
        return returnCorrectValue(noteStartedBy, PreferencesStore.getTranslation("noteStartedBy"));
    }

    public static String getNoteManualCreate() {
        return returnCorrectValue(noteManualCreate, PreferencesStore.getTranslation("noteManualCreate"));
    }

    public static String getNoteJobPoolCreated() {
        return returnCorrectValue(noteJobPoolCreated, PreferencesStore.getTranslation("noteJobPoolCreated"));
    }

    public static String getNoteTemplateUpdated() {
        return returnCorrectValue(noteTemplateUpdated, PreferencesStore.getTranslation("noteTemplateUpdated"));
    }

    public static String getNoteDeletedConcern() {
        return returnCorrectValue(noteDeletedConcern, PreferencesStore.getTranslation("noteDeletedConcern"));
    }

    public static String getNoteAddedConcern() {
        return returnCorrectValue(noteAddedConcern, PreferencesStore.getTranslation("noteAddedConcern"));
    }

    public static String getNotePreInspectionRecordedVideo() {
        return returnCorrectValue(notePreInspectionRecordedVideo, PreferencesStore.getTranslation("notePreInspectionRecordedVideo"));
    }

    public static String getNoteCapturedPreInspectionPhoto() {
        return returnCorrectValue(noteCapturedPreInspectionPhoto, PreferencesStore.getTranslation("noteCapturedPreInspectionPhoto"));
    }

    public static String getNoteVideoDeletedBy() {
        return returnCorrectValue(noteVideoDeletedBy, PreferencesStore.getTranslation("noteVideoDeletedBy"));
    }

    public static String getNotePhotoDeletedBy() {
        return returnCorrectValue(notePhotoDeletedBy, PreferencesStore.getTranslation("notePhotoDeletedBy"));
    }

    public static String getNoteCustomerRecordedVideo() {
        return returnCorrectValue(noteCustomerRecordedVideo, PreferencesStore.getTranslation("noteCustomerRecordedVideo"));
    }

    public static String getNoteRecordedVideo() {
        return returnCorrectValue(noteRecordedVideo, PreferencesStore.getTranslation("noteRecordedVideo"));
    }

    public static String getNoteCapturedPhoto() {
        return returnCorrectValue(noteCapturedPhoto, PreferencesStore.getTranslation("noteCapturedPhoto"));
    }

    public static String getNoteAddedHours() {
        return returnCorrectValue(noteAddedHours, PreferencesStore.getTranslation("noteAddedHours"));
    }

    public static String getNotePartsRequired() {
        return returnCorrectValue(notePartsRequired, PreferencesStore.getTranslation("notePartsRequired"));
    }

    public static String getNotePreAuthorised() {
        return returnCorrectValue(notePreAuthorised, PreferencesStore.getTranslation("notePreAuthorised"));
    }

    public static String getNoteCompletedOnSite() {
        return returnCorrectValue(noteCompletedOnSite, PreferencesStore.getTranslation("noteCompletedOnSite"));
    }

    public static String getNoteCompletedHealthCheck() {
        return returnCorrectValue(noteCompletedHealthCheck, PreferencesStore.getTranslation("noteCompletedHealthCheck"));
    }

    public static String getPartsRequired() {
        return returnCorrectValue(partsRequired, PreferencesStore.getTranslation("partsRequired"));
    }

    public static String getPreAuthorised() {
        return returnCorrectValue(preAuthorised, PreferencesStore.getTranslation("preAuthorised"));
    }

    public static String getCompletedOnSite() {
        return returnCorrectValue(completedOnSite, PreferencesStore.getTranslation("completedOnSite"));
    }

    public static String getConcern() {
        return returnCorrectValue(concern, PreferencesStore.getTranslation("concern"));
    }

    public static String getConcerns() {
        return returnCorrectValue(concerns, PreferencesStore.getTranslation("concerns"));
    }


    public static String getAdditionalNotes() {
        return returnCorrectValue(additionalNotes, PreferencesStore.getTranslation("additionalNotes"));
    }


    public static String getTakeAPictureDialog() {
        return returnCorrectValue(takeAPictureDialog, PreferencesStore.getTranslation("takeAPictureDialog"));
    }

    public static String getRecordVideoForCustomerDialog() {
        return returnCorrectValue(recordVideoForCustomerDialog, PreferencesStore.getTranslation("recordVideoForCustomerDialog"));
    }

    public static String getOpenedCameraOnDeviceDialog() {
        return returnCorrectValue(openedCameraOnDeviceDialog, PreferencesStore.getTranslation("openedCameraOnDeviceDialog"));
    }

    public static String getDeleteVideoDialog() {
        return returnCorrectValue(deleteVideoDialog, PreferencesStore.getTranslation("deleteVideoDialog"));
    }

    public static String getDeletePhotoDialog() {
        return returnCorrectValue(deletePhotoDialog, PreferencesStore.getTranslation("deletePhotoDialog"));
    }

    public static String getDoNotHaveCamera() {
        return returnCorrectValue(doNotHaveCamera, PreferencesStore.getTranslation("doNotHaveCamera"));
    }

    public static String getAreYouSureYouWantToDeleteThisConcern() {
        return returnCorrectValue(areYouSureYouWantToDeleteThisConcern, PreferencesStore.getTranslation("areYouSureYouWantToDeleteThisConcern"));
    }

    public static String getDeleteConcern() {
        return returnCorrectValue(deleteConcern, PreferencesStore.getTranslation("deleteConcern"));
    }

    public static String getIncorrectMachineHours() {
        return returnCorrectValue(incorrectMachineHours, PreferencesStore.getTranslation("incorrectMachineHours"));
    }

    public static String getUnableToReadOdometer() {
        return returnCorrectValue(unableToReadOdometer, PreferencesStore.getTranslation("unableToReadOdometer"));
    }

    public static String getLabourTime() {
        return returnCorrectValue(labourTime, PreferencesStore.getTranslation("labourTime"));
    }

    public static String getPreviewImage() {
        return returnCorrectValue(previewImage, PreferencesStore.getTranslation("previewImage"));
    }

    public static String getPlayVideo() {
        return returnCorrectValue(playVideo, PreferencesStore.getTranslation("playVideo"));
    }


    public static String getUpdateAllTemplates() {
        return returnCorrectValue(updateAllTemplates, PreferencesStore.getTranslation("updateAllTemplates"));
    }


    public static String getTyrePressure() {
        return returnCorrectValue(tyrePressure, PreferencesStore.getTranslation("tyrePressure"));
    }

    public static String getTread() {
        return returnCorrectValue(tread, PreferencesStore.getTranslation("tread"));
    }

    public static String getTreadPattern() {
        return returnCorrectValue(treadPattern, PreferencesStore.getTranslation("treadPattern"));
    }

    public static String getRed() {
        return returnCorrectValue(red, PreferencesStore.getTranslation("red"));
    }

    public static String getAmber() {
        return returnCorrectValue(amber, PreferencesStore.getTranslation("amber"));
    }

    public static String getGreen() {
        return returnCorrectValue(green, PreferencesStore.getTranslation("green"));
    }

    public static String getJobNumber() {
        return returnCorrectValue(jobNumber, PreferencesStore.getTranslation("jobNumber"));
    }

    public static String getDateIn() {
        return returnCorrectValue(dateIn, PreferencesStore.getTranslation("dateIn"));
    }

    public static String getManufacturer() {
        return returnCorrectValue(manufacturer, PreferencesStore.getTranslation("manufacturer"));
    }

    public static String getSize() {
        return returnCorrectValue(size, PreferencesStore.getTranslation("size"));
    }

    public static String getSerialNumber() {
        return returnCorrectValue(serialNumber, PreferencesStore.getTranslation("serialNumber"));
    }

    public static String getModel() {
        return returnCorrectValue(model, PreferencesStore.getTranslation("model"));
    }

    public static String getRoof() {
        return returnCorrectValue(roof, PreferencesStore.getTranslation("roof"));
    }

    public static String getTyreDetailsTreadMeasurement() {
        return returnCorrectValue(tyreDetailsTreadMeasurement, PreferencesStore.getTranslation("tyreDetailsTreadMeasurement"));
    }

    public static String getSuccessfullyCopiedToAllTyres() {
        return returnCorrectValue(successfullyCopiedToAllTyres, PreferencesStore.getTranslation("successfullyCopiedToAllTyres"));
    }

    public static String getWouldYouLikeToCaptureMediaForTyre() {
        return returnCorrectValue(wouldYouLikeToCaptureMediaForTyre, PreferencesStore.getTranslation("wouldYouLikeToCaptureMediaForTyre"));
    }

    public static String getTurnDeviceToLandscapeModeDialog() {
        return returnCorrectValue(turnDeviceToLandscapeModeDialog, PreferencesStore.getTranslation("turnDeviceToLandscapeModeDialog"));
    }

    public static String getNotSupportedResolution() {
        return returnCorrectValue(notSupportedResolution, PreferencesStore.getTranslation("notSupportedResolution"));
    }


    public static String getSerialNumberRequiresDigits() {
        return returnCorrectValue(serialNumberRequiresDigits, PreferencesStore.getTranslation("serialNumberRequiresDigits"));
    }


    public static String getMachineName() {
        return returnCorrectValue(machineName, PreferencesStore.getTranslation("machineName"));
    }

    public static String getEnterMachineDetails() {
        return returnCorrectValue(enterMachineDetails, PreferencesStore.getTranslation("enterMachineDetails"));
    }


    public static String getFileUploadedSuccessfully() {
        return returnCorrectValue(fileUploadedSuccessfully, PreferencesStore.getTranslation("fileUploadedSuccessfully"));
    }

    public static String getFileAttachedSuccessfully() {
        return returnCorrectValue(fileAttachedSuccessfully, PreferencesStore.getTranslation("fileAttachedSuccessfully"));
    }

    public static String getOf() {
        return returnCorrectValue(of, PreferencesStore.getTranslation("of"));
    }

    public static String getHours() {
        return returnCorrectValue(hours, PreferencesStore.getTranslation("hours"));
    }


    public static String getSerialNo() {
        return returnCorrectValue(serialNo, PreferencesStore.getTranslation("serialNo"));
    }


    public static String getShowConcernsFor() {
        return returnCorrectValue(showConcernsFor, PreferencesStore.getTranslation("showConcernsFor"));
    }

    public static String getShowPreviousConcerns() {
        return returnCorrectValue(showPreviousConcerns, PreferencesStore.getTranslation("showPreviousConcerns"));
    }

    public static String getModelVariant() {
        return returnCorrectValue(modelVariant, PreferencesStore.getTranslation("modelVariant"));
    }

    public static String getMake() {
        return returnCorrectValue(make, PreferencesStore.getTranslation("make"));
    }

    public static String getCompany() {
        return returnCorrectValue(company, PreferencesStore.getTranslation("company"));
    }

    public static String getStatus() {
        return returnCorrectValue(status, PreferencesStore.getTranslation("status"));
    }

    public static String getInProgress() {
        return returnCorrectValue(inProgress, PreferencesStore.getTranslation("inProgress"));
    }

    public static String getCustomerVideo() {
        return returnCorrectValue(customerVideo, PreferencesStore.getTranslation("customerVideo"));
    }

    public static String getWarranty() {
        return returnCorrectValue(warranty, PreferencesStore.getTranslation("warranty"));
    }


    public static String getNewVersionDialog() {
        return returnCorrectValue(newVersionDialog, PreferencesStore.getTranslation("newVersionDialog"));
    }

    public static String getMajorVersionDialog() {
        return returnCorrectValue(majorVersionDialog, PreferencesStore.getTranslation("majorVersionDialog"));
    }

    public static String getStartMHCDialog() {
        return returnCorrectValue(startMHCDialog, PreferencesStore.getTranslation("startMHCDialog"));
    }

    // Uses the stored translation unless it is missing or blank, then the built-in default.
    private static String returnCorrectValue(String defaultValue, String receivedValue) {
        // The null check runs first, so trim() is never called on null. trim() is used only to
        // decide blankness: "   " falls back to the default, while " Hola " is returned with its
        // spaces intact.
        return receivedValue == null || receivedValue.trim().isEmpty() ? defaultValue : receivedValue;
    }
}
