/*
 * Lets the user pick a video to watermark, either from the inherited gallery list or, through the
 * options menu, from any app that answers a video content request. Both routes end in
 * onGalleryItemSelected, which opens WatermarkActivity with the video's MediaStore id and file
 * path. A picker result is first resolved to those values by querying MediaStore with its Uri.
 * Another menu item opens the output gallery, and on creation a rating request appears once a
 * watermark has been made.
 */
package com.valbelia.watermark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.valbelia.baf.AnalyticsUtils;
import com.valbelia.baf.RateDialog;
import com.valbelia.maf.VideoGalleryActivity;

/**
 * Select a video from the gallery to watermark
 */
public class WatermarkVideoGalleryActivity extends VideoGalleryActivity {
    /**
     * Request code that ties the system picker's reply to onActivityResult; results carrying any
     * other code are ignored there.
     */
    private static final int REQ_GALLERY_VIDEO = 1001;

    /**
     * Asks for a rating only after at least one watermark has been recorded in the user
     * preferences, so a first-time user is not prompted; the screen view is then reported under a
     * fixed path.
     */
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setTitle(R.string.select_video);

        int watermarkCount = UserPreferences.getWatermarkCount(this);
        if(watermarkCount > 0) {
            RateDialog.performRating(this, R.string.app_name, R.string.app_action);
        }
        AnalyticsUtils.sendScreen(this, "/VideoGallery");
    }

    /**
     * Shared exit point for both the built-in gallery and the system picker: WatermarkActivity
     * receives the MediaStore id and file path as the extras videoID and videoFile.
     */
    protected void onGalleryItemSelected(long id, String filename) {
        Intent intent = new Intent(this, WatermarkActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("videoID", id);
        extras.putString("videoFile", filename);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.video_gallery_menu, menu);
        return true;
    }

    /**
     * Items not handled here go to the superclass, and its return value is passed back; the two
     * handled items return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if(item.getItemId() == R.id.out_gallery) {
            Intent intent = new Intent(this, OutGalleryActivity.class);
            startActivity(intent);
        } else if(item.getItemId() == R.id.in_gallery) {
            // Opens any app able to return a video; its reply arrives in onActivityResult tagged
            // with REQ_GALLERY_VIDEO.
            final Intent galIntent = new Intent();
            galIntent.setType("video/*");
            galIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(galIntent, REQ_GALLERY_VIDEO);
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    private void showSizeLimitation() {
        if(UserPreferences.getNotifyLargeSize(this)) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setMessage(R.string.notify_large_video_size);
            b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int i) {
                }
            });
            b.setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int i) {
                    UserPreferences.setNotifyLargeSize(WatermarkVideoGalleryActivity.this, false);
                }
            });
            b.setCancelable(false);
            AlertDialog dlg = b.create();
            dlg.show();
        }
    }

    /**
     * Proceeds only for this request code, a confirmed result and a non-null Uri; a cancelled
     * pick, or a Uri that getVideoData cannot resolve, leaves the screen unchanged.
     */
    protected void onActivityResult(int reqCode, int resultCode, Intent result)
    {
        if(reqCode == REQ_GALLERY_VIDEO && resultCode == RESULT_OK && result != null)
        {
            Uri uri = result.getData();
            if(uri != null)
            {
                MediaData data = getVideoData(uri);
                if(data != null)
                    onGalleryItemSelected(data.id, data.filename);
            }
        }
    }

    /**
     * Reads the first row for the Uri into a MediaData. Returns null when the query gives no
     * cursor, has no rows, or lacks a column. The cursor is closed on every path.
     */
    private MediaData getVideoData(Uri uri)
    {
        MediaData data = null;
        // Every column read below must be listed here, since getColumnIndex returns -1 for a
        // column that is not in the projection.
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.LATITUDE,
                MediaStore.Video.Media.LONGITUDE,
                MediaStore.Video.Media.MIME_TYPE
        };
        Cursor c = MediaStore.Video.query(getContentResolver(), uri, projection);
        if(c == null)
            return null;

        try
        {
            // Only the first row is read; an empty cursor leaves data null.
            if(c.moveToFirst())
            {
                data = new MediaData();
                data.uri = uri;
                data.type = MediaData.TYPE_VIDEO;
                data.id = c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID));
                data.gid = c.getLong(c.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                data.gname = c.getString(c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                data.ts = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                data.filename = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                data.name = c.getString(c.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                data.duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));
                data.lat = c.getDouble(c.getColumnIndex(MediaStore.Video.Media.LATITUDE));
                data.lng = c.getDouble(c.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
                data.mime = c.getString(c.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
            }
        }
        catch(IllegalStateException | CursorIndexOutOfBoundsException e)
        {
            // A column the provider lacks has index -1, which its cursor refuses to read.
            data = null;
        }
        finally
        {
            c.close();
        }

        return data;
    }
}
