/*
 * Supplies the app's user-facing text strings, each as an English default that a translation
 * stored through PreferencesStore can override. Every public getter passes two values to the
 * private returnCorrectValue: its hardcoded field, and the result of PreferencesStore.getString
 * for a key spelled exactly like that field. returnCorrectValue picks the stored text unless it is
 * null or blank. Nothing is cached, so each getter call reads the store again and a translation
 * written there shows on the next call. Several strings are templates with numbered placeholders,
 * or sentence fragments, that callers must combine with their own values.
 */
package com.talnenex.imhc_android.jcb.models.translations;

import com.talnenex.imhc_android.jcb.support.PreferencesStore;

/**
 * Main labels shown across the application.
 */
public class MainLabels {
    /**
     * English fallback texts, each read by its matching getter below. Nothing in this class
     * assigns these fields after their declaration, and being private, no other class can. A
     * stored translation never changes them; it is only chosen over them at each call.
     */
    private static String na = "N/A";
    private static String items = "Items";
    private static String ok = "OK";
    private static String pleaseNote = "Please note";
    /**
     * Short and long error texts. The first only asks for a reload; the second also points at the
     * internet connection. Which one a screen shows is up to the caller.
     */
    private static String thereWasAnErrorDialog = "There was an error. Please reload.";
    private static String thereWasAnErrorBigDialog = "There was a problem with your internet connection. Please turn your Internet connection on and reload.";
    private static String pleaseWaitWhileMediaIsUploading = "Please wait. Upload in progress\u2026";
    private static String pleaseWaitDownloadInProgress = "Please wait. Download in progress\u2026";
    private static String pleaseMakeSureAllBoxesAreFilled = "Please make sure all boxes are filled to continue.";
    private static String retry = "Retry";
    /**
     * Ends in three ASCII dots, unlike the ellipsis character used in the two progress texts
     * above.
     */
    private static String attachingPleaseWait = "Attaching, please wait...";
    private static String audio = "Audio";


    /**
     * A single login-failure sentence that covers both a bad email/password pair and a locked
     * account. The message therefore gives no hint which of the two happened.
     */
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
    /**
     * The only all-uppercase field name here. Its getter passes the key "LOLER" in the same upper
     * case, not a camel-cased form.
     */
    private static String LOLER = "LOLER";
    private static String addMachine = "Add Machine";


    /**
     * Menu and list headings. Each has its own key, so a partial translation in the store can
     * leave some of them in English while others are translated.
     */
    private static String selectTemplate = "Select Template";
    private static String dealers = "Dealers";
    private static String jobPool = "Job Pool";
    private static String technician = "Technician";
    private static String profile = "Profile";
    private static String logOut = "Log Out";
    private static String readyToSend = "Ready to Send";


    /**
     * Upload flow texts: confirmation and start prompts, speed and progress labels, and the
     * success and failure messages.
     */
    private static String areYouSureYouWouldLikeToCancelTheUpload = "Are you sure you would like to cancel the upload?";
    private static String startOfflineUploadDialog = "The data upload is about to start. Please ensure your device is connected to the Internet.";
    private static String averageUploadSpeed = "Average upload speed";
    private static String uploadSpeed = "Upload Speed";
    /**
     * The field name is longer than its text: the default shown is just "Waiting...", while the
     * getter looks it up under "waitingForUpload".
     */
    private static String waitingForUpload = "Waiting...";
    /**
     * A lower-case fragment with no placeholder, so any count has to be joined onto it by the
     * caller. A translation of it stays a tail that follows that count.
     */
    private static String secondsRemaining = "seconds remaining";
    private static String areYouSureYouWantToDeleteThisData = "Are you sure you want to delete this data?";
    private static String dataSuccessfullyUploadedDialog = "Data successfully uploaded.";
    private static String uploadHasFailedPleaseRetry = "The upload failed. Please retry.";


    /**
     * Activity-note templates with numbered placeholders {0}, {1}, {2}. The getters return them
     * unfilled, so callers must substitute values in the numbered order each text expects. A
     * stored translation replaces the whole template, so its placeholders, not the default's,
     * decide which values appear.
     */
    private static String noteStartedBy = "The health check has been started by {0}.";
    private static String noteManualCreate = "The health check was created as part of Manual creating via {0} App.";
    private static String noteJobPoolCreated = "The health check was created as part of Job Pool selection via {0} App.";
    /**
     * Three slots, following the sentence order of the default: {0} is the new template, {1} the
     * previous one and {2} who made the change.
     */
    private static String noteTemplateUpdated = "The health check template was updated to {0} from {1} by {2}.";
    private static String noteDeletedConcern = "{0} concern has been deleted by {1}.";
    private static String noteAddedConcern = "{0} concern has been added by {1}.";
    private static String notePreInspectionRecordedVideo = "{0} pre-inspection video has been recorded by {1}.";
    private static String noteCapturedPreInspectionPhoto = "{0} pre-inspection photo has been captured by {1}.";
    private static String noteVideoDeletedBy = "{0} video has been deleted by {1}.";
    private static String notePhotoDeletedBy = "{0} photo has been deleted by {1}.";
    private static String noteCustomerRecordedVideo = "{0} customer video has been recorded by {1}.";
    /**
     * Unlike the pre-inspection and customer video notes above, these two take three values. {0}
     * qualifies the media, {1} names what it is for and {2} who recorded or captured it.
     */
    private static String noteRecordedVideo = "{0} video for {1} has been recorded by {2}.";
    private static String noteCapturedPhoto = "{0} photo for {1} has been captured by {2}.";
    /**
     * Here the person comes first: {0} is who updated and {1} the new hours.
     */
    private static String noteAddedHours = "{0} updated the hours to {1}.";
    /**
     * The three change notes share one shape: {0} is the new value, {1} what it applies to and {2}
     * who changed it.
     */
    private static String notePartsRequired = "Parts Required has been changed to {0} for {1} by {2}.";
    private static String notePreAuthorised = "PreAuthorised has been changed to {0} for {1} by {2}.";
    private static String noteCompletedOnSite = "Completed on site has been changed to {0} for {1} by {2}.";
    private static String noteCompletedHealthCheck = "The health check has been completed by {0}.";
    /**
     * Abbreviated labels beside the longer note templates above. The apostrophes in Parts Req'd
     * and Pre-Auth'd need no escaping inside Java double-quoted strings.
     */
    private static String partsRequired = "Parts Req'd";
    private static String preAuthorised = "Pre-Auth'd";
    private static String completedOnSite = "Completed on site";
    private static String concern = "Concern";
    private static String concerns = "Concerns";
    private static String additionalNotes = "Additional Notes";
    /**
     * Camera and media prompts. openedCameraOnDeviceDialog covers a camera already held by another
     * app, and doNotHaveCamera covers a device with no back-facing camera; these are two distinct
     * failures with separate texts.
     */
    private static String takeAPictureDialog = "Would you like to capture media?";
    private static String recordVideoForCustomerDialog = "Would you like to record a video for the customer?";
    private static String openedCameraOnDeviceDialog = "The camera of your device is activated in another app and can't be used. Please close the other app and try again.";
    private static String deleteVideoDialog = "Are you sure you want to delete this video?";
    private static String deletePhotoDialog = "Are you sure you want to delete this photo?";
    private static String doNotHaveCamera = "Sorry, your device does not have a back facing camera.";
    private static String areYouSureYouWantToDeleteThisConcern = "Are you sure you want to delete this concern?";
    private static String deleteConcern = "Delete Concern";
    /**
     * Two hours-related messages: a warning to recheck the reading, and a separate label for an
     * odometer that cannot be read.
     */
    private static String incorrectMachineHours = "Incorrect machine hours, please check instrument cluster.";
    private static String unableToReadOdometer = "Unable to read odometer";
    private static String labourTime = "Labour Time";
    private static String previewImage = "Preview Image";
    private static String playVideo = "Play Video";


    private static String updateAllTemplates = "Update all templates";


    private static String tyrePressure = "Tyre Pressure";
    private static String tread = "Tread";
    private static String treadPattern = "Tread Pattern";
    /**
     * Traffic-light status words held as plain text. They carry no colour values, only the names
     * shown to the user.
     */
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
    /**
     * Despite its name, the text speaks of a second camera whose resolution is too low.
     */
    private static String notSupportedResolution = "The resolution of the second camera is too low.";


    /**
     * The digit count exists only as fixed wording in this message; this class checks nothing. A
     * rule change means editing this default and any stored translation.
     */
    private static String serialNumberRequiresDigits = "Northwind serial number requires to be 7 digits.";


    private static String machineName = "Machine Name";


    private static String fileUploadedSuccessfully = "File has been uploaded successfully.";
    private static String fileAttachedSuccessfully = "File(s) have been attached successfully.";
    /**
     * A single-word connector, as in a "3 of 10" readout. It has no placeholders, so word order
     * around it is left to the caller.
     */
    private static String of = "of";
    private static String hours = "Hours";


    /**
     * A shorter label beside serialNumber above. Each has its own key, so translating one leaves
     * the other unchanged.
     */
    private static String serialNo = "Serial No.";
    private static String enterMachineDetails = "Enter machine details";


    /**
     * Concern-history and machine detail labels. showPreviousConcerns ends with a full stop, while
     * showConcernsFor does not.
     */
    private static String showConcernsFor = "Show concerns for";
    private static String showPreviousConcerns = "Show previous concerns.";
    private static String customerVideo = "Customer Video";
    private static String modelVariant = "Model Variant";
    private static String make = "Make";
    private static String company = "Company";
    private static String status = "Status";
    private static String inProgress = "In Progress";
    private static String warranty = "Warranty";


    /**
     * Update prompts: the first for any new version, the second for a major release.
     * startMHCDialog asks for confirmation before a health check starts.
     */
    private static String newVersionDialog = "There is a new version available, please update the app.";
    private static String majorVersionDialog = "There is a new major release available, please update the app.";
    private static String startMHCDialog = "Are you sure you want to start this MHC?";


    /**
     * Reads the stored translation under "na" on every call and falls back to "N/A" when it is
     * null or blank. For example, a stored value of "  " still yields "N/A".
     */
    public static String getNa() {
        return returnCorrectValue(na, PreferencesStore.getString("na"));
    }

    public static String getItems() {
        return returnCorrectValue(items, PreferencesStore.getString("items"));
    }

    /**
     * As with every getter, a non-blank stored value is returned exactly as stored, surrounding
     * spaces included, because returnCorrectValue trims only for its blank test.
     */
    public static String getOk() {
        return returnCorrectValue(ok, PreferencesStore.getString("ok"));
    }

    public static String getPleaseNote() {
        return returnCorrectValue(pleaseNote, PreferencesStore.getString("pleaseNote"));
    }

    public static String getThereWasAnErrorDialog() {
        return returnCorrectValue(thereWasAnErrorDialog, PreferencesStore.getString("thereWasAnErrorDialog"));
    }

    public static String getThereWasAnErrorBigDialog() {
        return returnCorrectValue(thereWasAnErrorBigDialog, PreferencesStore.getString("thereWasAnErrorBigDialog"));
    }

    public static String getPleaseWaitWhileMediaIsUploading() {
        return returnCorrectValue(pleaseWaitWhileMediaIsUploading, PreferencesStore.getString("pleaseWaitWhileMediaIsUploading"));
    }

    public static String getPleaseWaitDownloadInProgress() {
        return returnCorrectValue(pleaseWaitDownloadInProgress, PreferencesStore.getString("pleaseWaitDownloadInProgress"));
    }

    public static String getPleaseMakeSureAllBoxesAreFilled() {
        return returnCorrectValue(pleaseMakeSureAllBoxesAreFilled, PreferencesStore.getString("pleaseMakeSureAllBoxesAreFilled"));
    }

    public static String getRetry() {
        return returnCorrectValue(retry, PreferencesStore.getString("retry"));
    }

    public static String getAttachingPleaseWait() {
        return returnCorrectValue(attachingPleaseWait, PreferencesStore.getString("attachingPleaseWait"));
    }

    public static String getAudio() {
        return returnCorrectValue(audio, PreferencesStore.getString("audio"));
    }


    /**
     * A blank stored translation of this login message falls back to the English sentence rather
     * than showing an empty error.
     */
    public static String getWrongEmailPasswordOrLocked() {
        return returnCorrectValue(wrongEmailPasswordOrLocked, PreferencesStore.getString("wrongEmailPasswordOrLocked"));
    }


    /**
     * Button-word getters from here on use the same lookup. A stored translation replaces the word
     * wholesale, and no length limit is enforced here.
     */
    public static String getNext() {
        return returnCorrectValue(next, PreferencesStore.getString("next"));
    }

    public static String getCancel() {
        return returnCorrectValue(cancel, PreferencesStore.getString("cancel"));
    }

    public static String getSelect() {
        return returnCorrectValue(select, PreferencesStore.getString("select"));
    }

    public static String getSave() {
        return returnCorrectValue(save, PreferencesStore.getString("save"));
    }

    public static String getDone() {
        return returnCorrectValue(done, PreferencesStore.getString("done"));
    }

    public static String getComplete() {
        return returnCorrectValue(complete, PreferencesStore.getString("complete"));
    }

    public static String getDelete() {
        return returnCorrectValue(delete, PreferencesStore.getString("delete"));
    }

    public static String getBack() {
        return returnCorrectValue(back, PreferencesStore.getString("back"));
    }

    public static String getUpload() {
        return returnCorrectValue(upload, PreferencesStore.getString("upload"));
    }

    public static String getOff() {
        return returnCorrectValue(off, PreferencesStore.getString("off"));
    }

    public static String getOn() {
        return returnCorrectValue(on, PreferencesStore.getString("on"));
    }

    public static String getCopyToAll() {
        return returnCorrectValue(copyToAll, PreferencesStore.getString("copyToAll"));
    }

    public static String getUpdate() {
        return returnCorrectValue(update, PreferencesStore.getString("update"));
    }

    public static String getSearch() {
        return returnCorrectValue(search, PreferencesStore.getString("search"));
    }

    public static String getGallery() {
        return returnCorrectValue(gallery, PreferencesStore.getString("gallery"));
    }

    public static String getAddNew() {
        return returnCorrectValue(addNew, PreferencesStore.getString("addNew"));
    }

    public static String getPreInspection() {
        return returnCorrectValue(preInspection, PreferencesStore.getString("preInspection"));
    }

    public static String getLeft() {
        return returnCorrectValue(left, PreferencesStore.getString("left"));
    }

    public static String getRight() {
        return returnCorrectValue(right, PreferencesStore.getString("right"));
    }

    public static String getFront() {
        return returnCorrectValue(front, PreferencesStore.getString("front"));
    }

    public static String getAddMHC() {
        return returnCorrectValue(addMHC, PreferencesStore.getString("addMHC"));
    }

    /**
     * The key "LOLER" matches the field's upper-case name; a store entry under a different casing
     * of that key is not what this getter asks for.
     */
    public static String getLOLER() {
        return returnCorrectValue(LOLER, PreferencesStore.getString("LOLER"));
    }

    public static String getAddMachine() {
        return returnCorrectValue(addMachine, PreferencesStore.getString("addMachine"));
    }


    public static String getSelectTemplate() {
        return returnCorrectValue(selectTemplate, PreferencesStore.getString("selectTemplate"));
    }

    public static String getDealers() {
        return returnCorrectValue(dealers, PreferencesStore.getString("dealers"));
    }

    public static String getJobPool() {
        return returnCorrectValue(jobPool, PreferencesStore.getString("jobPool"));
    }

    public static String getTechnician() {
        return returnCorrectValue(technician, PreferencesStore.getString("technician"));
    }

    public static String getProfile() {
        return returnCorrectValue(profile, PreferencesStore.getString("profile"));
    }

    public static String getLogOut() {
        return returnCorrectValue(logOut, PreferencesStore.getString("logOut"));
    }

    public static String getReadyToSend() {
        return returnCorrectValue(readyToSend, PreferencesStore.getString("readyToSend"));
    }


    public static String getAreYouSureYouWouldLikeToCancelTheUpload() {
        return returnCorrectValue(areYouSureYouWouldLikeToCancelTheUpload, PreferencesStore.getString("areYouSureYouWouldLikeToCancelTheUpload"));
    }

    public static String getStartOfflineUploadDialog() {
        return returnCorrectValue(startOfflineUploadDialog, PreferencesStore.getString("startOfflineUploadDialog"));
    }

    public static String getAverageUploadSpeed() {
        return returnCorrectValue(averageUploadSpeed, PreferencesStore.getString("averageUploadSpeed"));
    }

    public static String getUploadSpeed() {
        return returnCorrectValue(uploadSpeed, PreferencesStore.getString("uploadSpeed"));
    }

    /**
     * Looked up under "waitingForUpload", not "waiting", even though the default text is a single
     * word.
     */
    public static String getWaitingForUpload() {
        return returnCorrectValue(waitingForUpload, PreferencesStore.getString("waitingForUpload"));
    }

    /**
     * Returns only the tail fragment. With the default and a caller-supplied count of 15, the
     * readout would be 15 followed by "seconds remaining".
     */
    public static String getSecondsRemaining() {
        return returnCorrectValue(secondsRemaining, PreferencesStore.getString("secondsRemaining"));
    }

    public static String getAreYouSureYouWantToDeleteThisData() {
        return returnCorrectValue(areYouSureYouWantToDeleteThisData, PreferencesStore.getString("areYouSureYouWantToDeleteThisData"));
    }

    public static String getDataSuccessfullyUploadedDialog() {
        return returnCorrectValue(dataSuccessfullyUploadedDialog, PreferencesStore.getString("dataSuccessfullyUploadedDialog"));
    }

    public static String getUploadHasFailedPleaseRetry() {
        return returnCorrectValue(uploadHasFailedPleaseRetry, PreferencesStore.getString("uploadHasFailedPleaseRetry"));
    }


    /**
     * Returns the template unfilled, so "{0}" is still literal text in the result until the caller
     * substitutes the starting user.
     */
    public static String getNoteStartedBy() {
        return returnCorrectValue(noteStartedBy, PreferencesStore.getString("noteStartedBy"));
    }

    public static String getNoteManualCreate() {
        return returnCorrectValue(noteManualCreate, PreferencesStore.getString("noteManualCreate"));
    }

    public static String getNoteJobPoolCreated() {
        return returnCorrectValue(noteJobPoolCreated, PreferencesStore.getString("noteJobPoolCreated"));
    }

    /**
     * A stored translation may place {0}, {1} and {2} in a different sentence order. As long as
     * the caller fills them by number, its argument order stays the same.
     */
    public static String getNoteTemplateUpdated() {
        return returnCorrectValue(noteTemplateUpdated, PreferencesStore.getString("noteTemplateUpdated"));
    }

    public static String getNoteDeletedConcern() {
        return returnCorrectValue(noteDeletedConcern, PreferencesStore.getString("noteDeletedConcern"));
    }

    public static String getNoteAddedConcern() {
        return returnCorrectValue(noteAddedConcern, PreferencesStore.getString("noteAddedConcern"));
    }

    public static String getNotePreInspectionRecordedVideo() {
        return returnCorrectValue(notePreInspectionRecordedVideo, PreferencesStore.getString("notePreInspectionRecordedVideo"));
    }

    public static String getNoteCapturedPreInspectionPhoto() {
        return returnCorrectValue(noteCapturedPreInspectionPhoto, PreferencesStore.getString("noteCapturedPreInspectionPhoto"));
    }

    public static String getNoteVideoDeletedBy() {
        return returnCorrectValue(noteVideoDeletedBy, PreferencesStore.getString("noteVideoDeletedBy"));
    }

    public static String getNotePhotoDeletedBy() {
        return returnCorrectValue(notePhotoDeletedBy, PreferencesStore.getString("notePhotoDeletedBy"));
    }

    public static String getNoteCustomerRecordedVideo() {
        return returnCorrectValue(noteCustomerRecordedVideo, PreferencesStore.getString("noteCustomerRecordedVideo"));
    }

    /**
     * If the stored template lacks one of the three placeholders, that value simply has no slot.
     * This method never inspects the stored text's placeholders.
     */
    public static String getNoteRecordedVideo() {
        return returnCorrectValue(noteRecordedVideo, PreferencesStore.getString("noteRecordedVideo"));
    }

    public static String getNoteCapturedPhoto() {
        return returnCorrectValue(noteCapturedPhoto, PreferencesStore.getString("noteCapturedPhoto"));
    }

    public static String getNoteAddedHours() {
        return returnCorrectValue(noteAddedHours, PreferencesStore.getString("noteAddedHours"));
    }

    public static String getNotePartsRequired() {
        return returnCorrectValue(notePartsRequired, PreferencesStore.getString("notePartsRequired"));
    }

    public static String getNotePreAuthorised() {
        return returnCorrectValue(notePreAuthorised, PreferencesStore.getString("notePreAuthorised"));
    }

    public static String getNoteCompletedOnSite() {
        return returnCorrectValue(noteCompletedOnSite, PreferencesStore.getString("noteCompletedOnSite"));
    }

    public static String getNoteCompletedHealthCheck() {
        return returnCorrectValue(noteCompletedHealthCheck, PreferencesStore.getString("noteCompletedHealthCheck"));
    }

    /**
     * Returns the short label, which is separate from notePartsRequired's sentence. The two use
     * different keys and can be translated independently.
     */
    public static String getPartsRequired() {
        return returnCorrectValue(partsRequired, PreferencesStore.getString("partsRequired"));
    }

    public static String getPreAuthorised() {
        return returnCorrectValue(preAuthorised, PreferencesStore.getString("preAuthorised"));
    }

    public static String getCompletedOnSite() {
        return returnCorrectValue(completedOnSite, PreferencesStore.getString("completedOnSite"));
    }

    public static String getConcern() {
        return returnCorrectValue(concern, PreferencesStore.getString("concern"));
    }

    public static String getConcerns() {
        return returnCorrectValue(concerns, PreferencesStore.getString("concerns"));
    }


    public static String getAdditionalNotes() {
        return returnCorrectValue(additionalNotes, PreferencesStore.getString("additionalNotes"));
    }


    public static String getTakeAPictureDialog() {
        return returnCorrectValue(takeAPictureDialog, PreferencesStore.getString("takeAPictureDialog"));
    }

    public static String getRecordVideoForCustomerDialog() {
        return returnCorrectValue(recordVideoForCustomerDialog, PreferencesStore.getString("recordVideoForCustomerDialog"));
    }

    public static String getOpenedCameraOnDeviceDialog() {
        return returnCorrectValue(openedCameraOnDeviceDialog, PreferencesStore.getString("openedCameraOnDeviceDialog"));
    }

    public static String getDeleteVideoDialog() {
        return returnCorrectValue(deleteVideoDialog, PreferencesStore.getString("deleteVideoDialog"));
    }

    public static String getDeletePhotoDialog() {
        return returnCorrectValue(deletePhotoDialog, PreferencesStore.getString("deletePhotoDialog"));
    }

    public static String getDoNotHaveCamera() {
        return returnCorrectValue(doNotHaveCamera, PreferencesStore.getString("doNotHaveCamera"));
    }

    public static String getAreYouSureYouWantToDeleteThisConcern() {
        return returnCorrectValue(areYouSureYouWantToDeleteThisConcern, PreferencesStore.getString("areYouSureYouWantToDeleteThisConcern"));
    }

    public static String getDeleteConcern() {
        return returnCorrectValue(deleteConcern, PreferencesStore.getString("deleteConcern"));
    }

    public static String getIncorrectMachineHours() {
        return returnCorrectValue(incorrectMachineHours, PreferencesStore.getString("incorrectMachineHours"));
    }

    public static String getUnableToReadOdometer() {
        return returnCorrectValue(unableToReadOdometer, PreferencesStore.getString("unableToReadOdometer"));
    }

    public static String getLabourTime() {
        return returnCorrectValue(labourTime, PreferencesStore.getString("labourTime"));
    }

    public static String getPreviewImage() {
        return returnCorrectValue(previewImage, PreferencesStore.getString("previewImage"));
    }

    public static String getPlayVideo() {
        return returnCorrectValue(playVideo, PreferencesStore.getString("playVideo"));
    }


    public static String getUpdateAllTemplates() {
        return returnCorrectValue(updateAllTemplates, PreferencesStore.getString("updateAllTemplates"));
    }


    public static String getTyrePressure() {
        return returnCorrectValue(tyrePressure, PreferencesStore.getString("tyrePressure"));
    }

    public static String getTread() {
        return returnCorrectValue(tread, PreferencesStore.getString("tread"));
    }

    public static String getTreadPattern() {
        return returnCorrectValue(treadPattern, PreferencesStore.getString("treadPattern"));
    }

    /**
     * Each colour label resolves on its own key. A store holding only "red" leaves "Amber" and
     * "Green" in English.
     */
    public static String getRed() {
        return returnCorrectValue(red, PreferencesStore.getString("red"));
    }

    public static String getAmber() {
        return returnCorrectValue(amber, PreferencesStore.getString("amber"));
    }

    public static String getGreen() {
        return returnCorrectValue(green, PreferencesStore.getString("green"));
    }

    public static String getJobNumber() {
        return returnCorrectValue(jobNumber, PreferencesStore.getString("jobNumber"));
    }

    public static String getDateIn() {
        return returnCorrectValue(dateIn, PreferencesStore.getString("dateIn"));
    }

    public static String getManufacturer() {
        return returnCorrectValue(manufacturer, PreferencesStore.getString("manufacturer"));
    }

    public static String getSize() {
        return returnCorrectValue(size, PreferencesStore.getString("size"));
    }

    public static String getSerialNumber() {
        return returnCorrectValue(serialNumber, PreferencesStore.getString("serialNumber"));
    }

    public static String getModel() {
        return returnCorrectValue(model, PreferencesStore.getString("model"));
    }

    public static String getRoof() {
        return returnCorrectValue(roof, PreferencesStore.getString("roof"));
    }

    /**
     * Returns the slash-joined heading as one string, so its two parts are not translated
     * separately.
     */
    public static String getTyreDetailsTreadMeasurement() {
        return returnCorrectValue(tyreDetailsTreadMeasurement, PreferencesStore.getString("tyreDetailsTreadMeasurement"));
    }

    public static String getSuccessfullyCopiedToAllTyres() {
        return returnCorrectValue(successfullyCopiedToAllTyres, PreferencesStore.getString("successfullyCopiedToAllTyres"));
    }

    public static String getWouldYouLikeToCaptureMediaForTyre() {
        return returnCorrectValue(wouldYouLikeToCaptureMediaForTyre, PreferencesStore.getString("wouldYouLikeToCaptureMediaForTyre"));
    }

    public static String getTurnDeviceToLandscapeModeDialog() {
        return returnCorrectValue(turnDeviceToLandscapeModeDialog, PreferencesStore.getString("turnDeviceToLandscapeModeDialog"));
    }

    public static String getNotSupportedResolution() {
        return returnCorrectValue(notSupportedResolution, PreferencesStore.getString("notSupportedResolution"));
    }


    /**
     * Returns the fixed-digit message. A stored translation must state the digit count in its own
     * wording, because nothing is substituted into it.
     */
    public static String getSerialNumberRequiresDigits() {
        return returnCorrectValue(serialNumberRequiresDigits, PreferencesStore.getString("serialNumberRequiresDigits"));
    }


    public static String getMachineName() {
        return returnCorrectValue(machineName, PreferencesStore.getString("machineName"));
    }

    public static String getEnterMachineDetails() {
        return returnCorrectValue(enterMachineDetails, PreferencesStore.getString("enterMachineDetails"));
    }


    public static String getFileUploadedSuccessfully() {
        return returnCorrectValue(fileUploadedSuccessfully, PreferencesStore.getString("fileUploadedSuccessfully"));
    }

    /**
     * The "(s)" in the default lets one text cover one or many files, since no count is passed in.
     */
    public static String getFileAttachedSuccessfully() {
        return returnCorrectValue(fileAttachedSuccessfully, PreferencesStore.getString("fileAttachedSuccessfully"));
    }

    /**
     * A one-word default. A stored value of " " counts as blank and yields "of", so a language
     * needing no connector cannot suppress it through the store.
     */
    public static String getOf() {
        return returnCorrectValue(of, PreferencesStore.getString("of"));
    }

    public static String getHours() {
        return returnCorrectValue(hours, PreferencesStore.getString("hours"));
    }


    public static String getSerialNo() {
        return returnCorrectValue(serialNo, PreferencesStore.getString("serialNo"));
    }


    public static String getShowConcernsFor() {
        return returnCorrectValue(showConcernsFor, PreferencesStore.getString("showConcernsFor"));
    }

    public static String getShowPreviousConcerns() {
        return returnCorrectValue(showPreviousConcerns, PreferencesStore.getString("showPreviousConcerns"));
    }

    public static String getModelVariant() {
        return returnCorrectValue(modelVariant, PreferencesStore.getString("modelVariant"));
    }

    public static String getMake() {
        return returnCorrectValue(make, PreferencesStore.getString("make"));
    }

    public static String getCompany() {
        return returnCorrectValue(company, PreferencesStore.getString("company"));
    }

    public static String getStatus() {
        return returnCorrectValue(status, PreferencesStore.getString("status"));
    }

    public static String getInProgress() {
        return returnCorrectValue(inProgress, PreferencesStore.getString("inProgress"));
    }

    public static String getCustomerVideo() {
        return returnCorrectValue(customerVideo, PreferencesStore.getString("customerVideo"));
    }

    public static String getWarranty() {
        return returnCorrectValue(warranty, PreferencesStore.getString("warranty"));
    }


    public static String getNewVersionDialog() {
        return returnCorrectValue(newVersionDialog, PreferencesStore.getString("newVersionDialog"));
    }

    public static String getMajorVersionDialog() {
        return returnCorrectValue(majorVersionDialog, PreferencesStore.getString("majorVersionDialog"));
    }

    /**
     * Resolved fresh on each call, so a translation saved to the store after startup shows the
     * next time this prompt text is requested.
     */
    public static String getStartMHCDialog() {
        return returnCorrectValue(startMHCDialog, PreferencesStore.getString("startMHCDialog"));
    }

    // Uses the stored translation unless it is missing or blank, then the built-in default.
    private static String returnCorrectValue(String defaultValue, String receivedValue) {
        // Trace: a null receivedValue gives defaultValue; "\t " trims to empty and also gives
        // defaultValue; " Guardar " is not blank, so it is returned untrimmed, spaces included.
        // The null test comes first and short-circuits, so trim is never called on null.
        return receivedValue == null || receivedValue.trim().isEmpty() ? defaultValue : receivedValue;
    }
}
