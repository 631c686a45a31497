/*
 * Draws one decoder frame from an external OES texture over the whole viewport with a fixed GLES 2
 * program, and can read the result back as RGBA bytes. The constructor runs with a GL context
 * current and creates the texture. A SurfaceTexture is built on getTextureID (OutputSurface takes
 * such an id), and the decoder renders into its Surface. Once updateTexImage has latched a frame,
 * drawFrame samples it. The SurfaceTexture's transform matrix maps the quad's UVs onto the frame,
 * while the position matrix stays identity.
 */
package com.valbelia.watermark;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valbelia.media.MediaProcessingException;
import com.valbelia.video.BaseShader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VideoShader extends BaseShader {
    /**
     * Positions pass through uMVPMatrix unchanged in practice, and each corner's UV is mapped by
     * uSTMatrix, of which only xy reach the fragment shader.
     */
    private static final String VIDEO_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    // The decoder's frames live in an external (OES) texture, which needs its own sampler type.
    private static final String VIDEO_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Looked up once in the constructor from the linked program and reused by every drawFrame.
     */
    private int maPositionHandle;
    private int maTextureCoordHandle;
    private int muMVPMatrixHandle;
    private int muSTMatrixHandle;
    private int mTextureID;

    /**
     * mMVPMatrix stays identity because the quad already spans clip space from -1 to 1; mSTMatrix
     * is overwritten on each frame.
     */
    private float[] mMVPMatrix = new float[16];
    private float[] mSTMatrix = new float[16];

    private int mWidth;
    private int mHeight;
    /**
     * Allocated on the first read-back and kept, so its size is fixed by the width and height
     * given to the constructor.
     */
    private ByteBuffer mPixelBuf;

    private static final int VERTICES_DATA_POS_OFFSET = 0;
    private static final int VERTICES_DATA_UV_OFFSET = 3;
    /**
     * 4 bytes per float times 5 floats (X, Y, Z, U, V) gives 20 bytes from one vertex to the next.
     */
    private static final int VERTICES_DATA_STRIDE =
            ((Float.SIZE / Byte.SIZE) * (3 + 2));

    /**
     * Needs a current GL context, because it creates the external texture the decoder's
     * SurfaceTexture is attached to.
     */
    public VideoShader(int width, int height) throws MediaProcessingException {
        super(VIDEO_VERTEX_SHADER, VIDEO_FRAGMENT_SHADER);
        mWidth = width;
        mHeight = height;

        // Same full-viewport quad as MixShader: bottom-left, bottom-right, top-left, top-right.
        float[] squareVertices = {
                // X, Y, Z, U, V
                -1.0f, -1.0f, 0, 0, 0,
                 1.0f, -1.0f, 0, 1, 0,
                -1.0f,  1.0f, 0, 0, 1,
                 1.0f,  1.0f, 0, 1, 1,
        };

        // The location lookups below need the program that the super call built from the two
        // shaders.
        setVerticesData(squareVertices);
        maPositionHandle = getAttribLocation("aPosition");
        maTextureCoordHandle = getAttribLocation("aTextureCoord");
        muMVPMatrixHandle = getUniformLocation("uMVPMatrix");
        muSTMatrixHandle = getUniformLocation("uSTMatrix");

        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mSTMatrix, 0);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureID = textures[0];
        // The texture is set up on the external target, the only one a samplerExternalOES can
        // read.
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
    }

    /**
     * The external texture the decoder's SurfaceTexture must be created on.
     */
    public int getTextureID() {
        return mTextureID;
    }

    /**
     * Draws the frame last latched into st over the whole viewport of the current surface. With
     * readBack set, returns the drawn pixels (width*height RGBA, rewound); the same direct buffer
     * is reused on every call. Otherwise returns null.
     */
    public Buffer drawFrame(SurfaceTexture st, boolean readBack) throws MediaProcessingException {
        checkGlError("drawFrame start");
        // Read on every call, because the transform belongs to the frame last latched and can
        // change between frames.
        st.getTransformMatrix(mSTMatrix);

        // The viewport uses the stored size, not the size of whatever surface is current.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(mProgram);
        checkGlError("glUseProgram");

        // sTexture is never assigned, so the sampler keeps GL's default unit 0, which is why the
        // frame is bound on GL_TEXTURE0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
        checkGlError("glBindTexture");

        // vertices
        mVertices.position(VERTICES_DATA_POS_OFFSET);
        // The buffer's position is set just before each pointer call because the call takes the
        // current position as the start of that attribute's data.
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE, mVertices);
        checkGlError("glVertexAttribPointer aPosition");
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        checkGlError("glEnableVertexAttribArray aPositionHandle");

        // texture
        mVertices.position(VERTICES_DATA_UV_OFFSET);
        GLES20.glVertexAttribPointer(maTextureCoordHandle, 2, GLES20.GL_FLOAT, false,
                VERTICES_DATA_STRIDE, mVertices);
        checkGlError("glVertexAttribPointer aTextureHandle");
        GLES20.glEnableVertexAttribArray(maTextureCoordHandle);
        checkGlError("glEnableVertexAttribArray aTextureHandle");

        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

        // Four vertices in the order bottom-left, bottom-right, top-left, top-right make two
        // triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        if (!readBack) {
            return null;
        }

        if (mPixelBuf == null) {
            mPixelBuf = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
            mPixelBuf.order(ByteOrder.LITTLE_ENDIAN);
        }
        mPixelBuf.rewind();
        // GL fills the rows bottom row first; at 1280x720 this writes 3,686,400 bytes. The rewind
        // before it makes the write start at 0, and the rewind after it lets the caller read from
        // the start.
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                mPixelBuf);
        checkGlError("glReadPixels");
        mPixelBuf.rewind();
        return mPixelBuf;
    }
}
