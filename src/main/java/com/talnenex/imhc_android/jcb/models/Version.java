/*
 * Holds a template version number and an Android version string.
 */
package com.talnenex.imhc_android.jcb.models;

public class Version {
    public int MHCTemplateVersion;
    public String AndroidVersion;
}
