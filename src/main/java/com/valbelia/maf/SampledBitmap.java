/*
 * Decodes an image file into a mutable Bitmap shrunk by a sample factor, and keeps the full-size
 * dimensions and that factor beside it. Both factories decode twice: a bounds-only pass reads the
 * original width and height, then a pixel pass decodes with inSampleSize either computed from a
 * memory budget or given by the caller.
 */
package com.valbelia.maf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SampledBitmap {

    private Bitmap mBitmap;
    private int mOrigWidth;
    private int mOrigHeight;
    private int mSampleSize;

    public SampledBitmap(Bitmap bmp, int origWidth,
            int origHeight, int sampleSize) {
        mBitmap = bmp;
        mOrigWidth = origWidth;
        mOrigHeight = origHeight;
        mSampleSize = sampleSize;
    }

    public static SampledBitmap createFromFile(String filename,
            long maxMemory) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels; the bitmap it
        // returns is null and is ignored.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);

        int origWidth = opts.outWidth;
        int origHeight = opts.outHeight;

        opts.inSampleSize = calculateInSampleSize(origWidth, origHeight,
                maxMemory);

        opts.inJustDecodeBounds = false;
        // Turns the same options object into a full decode; inMutable lets callers draw on or
        // change the result.
        opts.inMutable = true;

        Bitmap bmp = BitmapFactory.decodeFile(filename, opts);
        // A file that does not decode gives null, which callers take as the error.
        if (bmp == null)
            return null;
        return new SampledBitmap(bmp, origWidth, origHeight,
                opts.inSampleSize);
    }
    
    public static SampledBitmap createFromFile(String filename,
            int sampleSize) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        //Determine the original width and height
        BitmapFactory.decodeFile(filename, opts);
        int origWidth = opts.outWidth;
        int origHeight = opts.outHeight;

        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        opts.inMutable = true;

        Bitmap bmp = BitmapFactory.decodeFile(filename, opts);
        return new SampledBitmap(bmp, origWidth, origHeight,
                opts.inSampleSize);
    }

    /**
     * Width of the decoded, downsampled bitmap; getOrigWidth gives the width read from the file.
     */
    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    public int getOrigWidth() {
        return mOrigWidth;
    }

    public int getOrigHeight() {
        return mOrigHeight;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getSampledSize() {
        return mSampleSize;
    }

    /**
     * Starts at 1 and doubles until width*height*4 bytes, divided by the factor squared, fits
     * maxMemorySize, so the result is always a power of two. Example: 4000x3000 is 48,000,000
     * bytes; with a 16,000,000 budget, factor 1 gives 48M and factor 2 gives 12M, so 2 is
     * returned.
     */
    public static int calculateInSampleSize(int width, int height,
            long maxMemorySize) {

        int inSampleSize = 1;
        //ARGB8888 which has 4 bytes per pixel
        if (((long) width * height * 4) > maxMemorySize) {
            long size = ((long) width * height * 4);
            //Double the sample size until the decoded size fits
            for (; (size / (inSampleSize * inSampleSize)) > maxMemorySize ; inSampleSize *= 2) {
            }
        }
        Logger.d("Return sampleSize as %d", inSampleSize);

        return inSampleSize;
    }
}
