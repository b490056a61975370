/*
 * Holds photo and video dimensions and the audio and video bit rates.
 */
package com.talnenex.imhc_android.jcb.models;

public class MediaResolution {
    public int PhotoHeight;
    public int PhotoWidth;
    public int AudioBitRate;
    public int VideoHeight;
    public int VideoWidth;
    public int VideoBitRate;
}
