/*
 * Holds a response's message, outcome code, output reference and count.
 */
package com.talnenex.imhc_android.jcb.models;

public class ResponseObject {
    public String Message;
    public int Outcome;
    public String OutputReference;
    public int Count;
}
