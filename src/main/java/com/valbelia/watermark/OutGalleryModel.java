/*
 * Keeps the .mp4 files of one directory and deletes entries along with their files. loadData lists
 * the directory on a background AsyncTask, sorts the matches newest first and reports success or
 * failure to the listener on the UI thread. getDataList returns the live list.
 */
package com.valbelia.watermark;

import android.os.AsyncTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class OutGalleryModel {
    private EventListener mListener;
    private List<VideoFileData> mDataList;

    public OutGalleryModel() {
        mDataList = new ArrayList<VideoFileData>();
    }

    public interface EventListener {
        void onOutGalleryDataLoaded();
        void onOutGalleryDataLoadError();
    }

    public void setEventListener(EventListener l) {
        mListener = l;
    }

    /**
     * The listener must be set before the task finishes, since onPostExecute calls it without a
     * null check.
     */
    public void loadData(File dir) {
        new LoadFileTask().execute(dir);
    }

    public List<VideoFileData> getDataList() {
        return mDataList;
    }

    public void remove(VideoFileData d) {
        mDataList.remove(d);
        File f = new File(d.fullPath);
        f.delete();

    }

    private class LoadFileTask extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... args) {
            File mdir = args[0];
            String[] fileList = mdir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    int i = filename.lastIndexOf('.');
                    // Needs a dot after the first character and a case-insensitive mp4 extension:
                    // clip.MP4 passes, .mp4 and clip.mp4.bak do not.
                    return (i > 0) && filename.substring(i + 1).equalsIgnoreCase("mp4");
                }
            });
            // A null listing, as for a path that is not a readable directory, becomes the
            // load-error callback.
            if (fileList == null) {
                return false;
            }

            for (String s: fileList) {
                File f = new File(mdir, s);
                VideoFileData d = VideoFileData.createFromFile(f, s);
                Logger.d("Add %s to out Gallery %d", f.getAbsolutePath(), f.lastModified());
                mDataList.add(d);
            }

            Collections.sort(mDataList, new Comparator<VideoFileData>() {
                @Override
                public int compare(VideoFileData d1, VideoFileData d2) {
                    // Descending by lastModified: with d1=100 and d2=200 it returns 1, placing d2,
                    // the newer file, first.
                    return d2.lastModified > d1.lastModified? 1 : (d2.lastModified < d1.lastModified? -1 : 0);
                }
            });

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onOutGalleryDataLoaded();
            } else {
                mListener.onOutGalleryDataLoadError();
            }
        }

    }
}
