/*
 * Holds one destination string for each media kind: signature, document, photo, video.
 */
package com.talnenex.imhc_android.jcb.models;

public class MediaDestination {
    public String Signature;
    public String Document;
    public String Photo;
    public String Video;
}
