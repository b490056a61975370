/*
 * Holds a model id, its brand id and its description.
 */
package com.talnenex.imhc_android.jcb.models;

public class Model {
    public int ModelBrandID;
    public int ModelID;
    public String ModelDescription;
}
