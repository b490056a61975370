package com.talnenex.imhc_android.jcb.models.translations;

/**
 * The main class for translated message definitions
 * related to this App.
 * 
 */
public class MainLabelsTranslatedObject {
	/**
	 * Each of the three groups stays null until it is assigned; this class never creates them.
	 */
	public MobileMHCCaptionObject MobileMHCCaption;
	public MobileMHCErrorObject MobileMHCError;
	public MobileMHCWarningObject MobileMHCWarning;
}
