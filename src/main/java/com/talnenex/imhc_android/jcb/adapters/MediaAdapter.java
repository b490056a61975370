/*
 * Shows photo and video items as rows, each with a thumbnail, a type icon and a description. Rows
 * reuse inflated views through a holder kept in the view tag. Media with mediaType 2 are treated
 * as video: the content Uri is resolved to a file path and a frame is taken from that file. All
 * other media are decoded as a full bitmap through MediaStore. The adapter's context is whatever
 * activity AppSession reports as current when it is constructed.
 */
package com.talnenex.imhc_android.jcb.adapters;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnenex.imhc_android.R;
import com.talnenex.imhc_android.jcb.models.Collections.MediaList;
import com.talnenex.imhc_android.jcb.models.Media;
import com.talnenex.imhc_android.jcb.support.AppSession;
import com.talnenex.imhc_android.jcb.support.SupportUtils;

import java.io.IOException;

public class MediaAdapter extends ArrayAdapter<Media> {

    private int layoutResId;
    private MediaList mediaList;

    public MediaAdapter(int layoutResId, MediaList mediaList)
    {
        // mediaList is both the ArrayAdapter backing list and the list read by getView and
        // isVideo, so the count and the rows come from one source.
        super(AppSession.getCurrentActivity(), layoutResId, mediaList);

        this.layoutResId = layoutResId;
        this.mediaList = mediaList;
    }

    /**
     * Turns a content Uri into a file path by reading the DATA column. If the query returns no
     * cursor, no row, or the column is absent, it falls back to the Uri's own path.
     */
    private String getVideoPath(Uri uri)
    {
        String mediaPath;

        Cursor cursor = AppSession.getCurrentActivity().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null)
        {
            mediaPath = uri.getPath();
        }
        else
        {
            // getString is reached only when the cursor has at least one row and the DATA column
            // exists, so it reads the first row.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (columnIndex == -1 || cursor.getCount() == 0)
            {
                mediaPath = uri.getPath();
                cursor.close();
            }
            else
            {
                mediaPath = cursor.getString(columnIndex);
                cursor.close();
            }
        }

        return mediaPath;
    }

    /**
     * Uses the same test that getView uses to choose the video branch.
     */
    public boolean isVideo(int position)
    {
        Media media = mediaList.get(position);

        return media.mediaType == 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MediaViewHolder viewHolder;

        // A new row is inflated and its three child views are looked up once. Recycled rows get
        // them back from the tag, so binding skips findViewById.
        if(convertView==null)
        {
            LayoutInflater inflater = AppSession.getCurrentActivity().getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            viewHolder = new MediaViewHolder();

            viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.imageViewGalleryThumbnail);
            viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.imageViewIsVideoIcon);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.textViewGalleryDescription);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (MediaViewHolder)convertView.getTag();
        }

        Media media = mediaList.get(position);
        if (media.mediaType == 2)
        {
            // The frame comes from the file path found by getVideoPath, and the video icon is set
            // in the same branch.
            Bitmap bitmap = SupportUtils.getVideoFrame(getVideoPath(media.mediaUri));
            viewHolder.thumbnailView.setImageBitmap(bitmap);
            viewHolder.videoIcon.setImageResource(R.mipmap.video_thumb_icon);
        } else {
            try {
                // The image is decoded from its content Uri on the calling thread each time the
                // row is bound.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(AppSession.getCurrentActivity().getContentResolver(), media.mediaUri);
                viewHolder.thumbnailView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // If the image cannot be read, the thumbnail is cleared, so a recycled row does not
                // keep its previous bitmap. The photo icon is still set.
                viewHolder.thumbnailView.setImageBitmap(null);
                e.printStackTrace();
            }
            viewHolder.videoIcon.setImageResource(R.mipmap.photo_thumb_icon);
        }

        // The description is set after the branch, so both media types get it.
        viewHolder.descriptionView.setText(media.description);

        return convertView;
    }

    private class MediaViewHolder
    {
        ImageView thumbnailView;
        ImageView videoIcon;
        TextView descriptionView;
    }
}
