/*
 * Plays video into a TextureView. The constructor sizes and places that view from a rectangle,
 * then registers the player as the view's surface listener. Video output is attached only once the
 * texture becomes available.
 */
package com.valbelia.watermark;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Media Player for previewing the video
 */
public class PreviewPlayer extends MediaPlayer implements TextureView.SurfaceTextureListener{
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private TextureView mPlayview;
    private Context mContext;

    public PreviewPlayer(Context context, TextureView videoSurface, Rect viewRect) {
        super();

        mContext = context;
        // Placeholder sizes, overwritten at once by setRequiredLayout from viewRect.
        mSurfaceWidth = 1;
        mSurfaceHeight = 1;
        mPlayview = videoSurface;

        setRequiredLayout(context, videoSurface, viewRect);
        videoSurface.setSurfaceTextureListener(this);
    }

    @Override
    public void prepare() throws IOException {
        super.prepare();
    }

    private void setRequiredLayout(Context context, TextureView playview, Rect viewRect) {
        Logger.d("Set preview size as %d x %d", viewRect.width(), viewRect.height());
        mSurfaceWidth = viewRect.width();
        mSurfaceHeight = viewRect.height();

        // The cast needs the TextureView's parent to be a RelativeLayout; only left and top
        // margins place it, so Rect(40, 100, 680, 460) gives a 640 x 360 view shifted 40 right and
        // 100 down.
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playview.getLayoutParams();
        playParams.width = mSurfaceWidth;
        playParams.height = mSurfaceHeight;
        playParams.setMargins(viewRect.left, viewRect.top, 0, 0);
        playview.setLayoutParams(playParams);
        playview.requestLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.d("Surface Texture Available size %d x %d", width, height);
        // Each availability callback wraps the texture in a new Surface and sends decoded frames
        // to it.
        Surface previewSurface = new Surface(surface);
        setSurface(previewSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.d("Surface size change %d x %d", width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
