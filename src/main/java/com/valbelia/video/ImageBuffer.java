/*
 * Holds raw pixel bytes with their width, height and alpha premultiplication flag. The factories
 * copy a Bitmap's pixels into a heap ByteBuffer, one of them mirroring the rows vertically first.
 */
package com.valbelia.video;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageBuffer {

    private Buffer mBuf;
    private int mWidth;
    private int mHeight;
    private boolean mPremultiplied;

    public ImageBuffer(Buffer buf, int width, int height, boolean premultiplied) {
        mBuf = buf;
        mWidth = width;
        mHeight = height;
        mPremultiplied = premultiplied;
    }

    public static ImageBuffer createFromBitmap(Bitmap bmp) {
        // Sized at 4 bytes per pixel, so 100x50 takes 20000 bytes; copyPixelsToBuffer throws if
        // the bitmap needs more, and it leaves the buffer's position after the copied bytes.
        ByteBuffer buf = ByteBuffer.allocate(bmp.getWidth() * bmp.getHeight() * 4);
        bmp.copyPixelsToBuffer(buf);
        return new ImageBuffer(buf, bmp.getWidth(), bmp.getHeight(), bmp.isPremultiplied());
    }

    public static ImageBuffer createFromFlippedBitmap(Bitmap bmp) {
        Matrix mat = new Matrix();
        // A y scale of -1 reverses the row order.
        mat.setScale(1.0f, -1.0f);
        Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, false);

        ImageBuffer imgBuf = ImageBuffer.createFromBitmap(flipped);
        // The flipped copy is recycled once its pixels are in the buffer; the caller's bitmap is
        // left untouched.
        flipped.recycle();
        return imgBuf;
    }

    public Buffer getBuffer() {
        return mBuf;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isPremultiplied() {
        return mPremultiplied;
    }
}
