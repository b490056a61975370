/*
 * Wraps a single uploader token string.
 */
package com.talnenex.imhc_android.jcb.models;

public class UploaderToken {
	public String Token;
}
