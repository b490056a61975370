/*
 * Describes one media file for a check: what it is, where it belongs, its upload state and timing,
 * and the widgets that show its upload.
 */
package com.talnenex.imhc_android.jcb.models;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Media {
	public String reference;
	public String description;
    public int subGroupID;
    public int offlineConcernID;
    public int groupID;
    public int mediaType;
    public boolean isMediaAttached;
    /**
     * The URI string is a plain field while mediaUri and mediaDestination are transient, so
     * serialisation that honours the modifier keeps only the string.
     */
    public String mediaUriString;
    public transient Uri mediaUri;
    public transient MediaDestination mediaDestination;
    public long fileLength;

    public boolean isMediaUploaded;
    public boolean mediaExternal;
    public String averageUploadSpeed;
    public long startOfUploadCurrentTime;
    public long endOfUploadCurrentTime;
    public String uploadLastData;
    public int retryCount;

    /**
     * The view references are transient as well and are not carried through serialisation.
     */
    public transient View uploadView;
    public transient ProgressBar progressBarUploadForFile;
    public transient Button buttonUploadRetry;
    public transient ImageView imageViewUploadIsUploaded;
    public transient TextView textViewUploadMediaProgress;
}
