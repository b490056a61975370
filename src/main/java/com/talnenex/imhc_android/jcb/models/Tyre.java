/*
 * Describes one tyre: size, manufacturer and tread pattern as id and text pairs, tread and
 * pressure readings, selection and concern flags, its concern list and position ids, plus
 * transient widgets that draw it.
 */
package com.talnenex.imhc_android.jcb.models;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnenex.imhc_android.jcb.models.Collections.TyreConcernList;

public class Tyre {
	public int SizeID;
    public String Size;

    public int ManufacturerID;
    public String Manufacturer;

    public int TreadPatternID;
    public String TreadPattern;

    public float Tread;
    public float TyrePressure;
    public boolean isTyreSelected;

    public String TyreName;

    public TyreConcernList TyreConcernList;
    public int GroupID;
    public int SubGroupID;
    public int LastSelectedItemID;

    /**
     * Starts false; containsOrangeConcern and containsRedConcern also start false by default.
     */
    public boolean isTreadSelected = false;
    public boolean containsOrangeConcern;
    public boolean containsRedConcern;

    public int SubGroupPosition;

    /**
     * These view fields are transient, so serialisation that honours the modifier leaves them out.
     */
    public transient ImageView imageViewTyre;

    public transient ImageView imageViewTyreGreenOval;
    public transient TextView textViewOvalGreen;
    public transient RelativeLayout relativeLayoutGreenConcern;

    public transient TextView textViewOvalOrange;
    public transient RelativeLayout relativeLayoutOrangeConcern;

    public transient RelativeLayout relativeLayoutRedConcern;
    public transient TextView textViewOvalRed;

    public transient RelativeLayout relativeLayoutLastItem;
}
