/*
 * Holds one public String per warning, each named by a code, with no methods, so a field that is
 * never assigned stays null.
 */
package com.talnenex.imhc_android.jcb.models.translations;

/**
 * The main class for translated warning message definitions
 * related to this App.
 * 
 */
public class MobileMHCWarningObject {
	/**
	 * The numeric suffixes skip values, so only the listed codes exist and a code that is not
	 * listed has no field to read or fill.
	 */
	public String I1;
	public String I2;
	public String I3;
	public String I5;
	public String I11;
	public String I12;
	public String I13;
	public String I14;
	public String I15;
	public String I19;
	public String I20;
	public String I24;
	public String I25;
	public String I27;
	public String I28;
	public String I30;
	public String I31;
	public String I37;
	public String I44;
	public String I45;
	public String I51;
	public String I61;
	public String I62;
	public String I63;
	public String I64;
	public String I66;
	public String I68;
	public String I69;
	public String I70;
	public String I71;
	public String I72;
	public String I73;
	public String I74;
	public String I75;
	public String I76;
	public String I77;
	public String I78;
	public String I79;
	public String I80;
	public String I81;
	public String I82;
	public String I83;
	public String I84;
	public String I85;
	public String I86;
	public String I87;
	public String I88;
	public String I89;
	public String I90;
	public String I91;
	public String I92;
}
