/*
 * Composites two RGBA frames of the same size on the GPU. The constructor builds a program whose
 * fragment stage lays the second texture over the first by its alpha, sets up a full-screen quad
 * and creates two textures. Each mixFrames call uploads both buffers into those textures, binds
 * them to units 0 and 1, and draws the quad. The program, vertex buffer and error checks come from
 * BaseShader, and GL calls here need a context current on the calling thread.
 */
package com.valbelia.watermark;

import android.opengl.GLES20;

import com.valbelia.media.MediaProcessingException;
import com.valbelia.video.BaseShader;

import java.nio.Buffer;

public class MixShader extends BaseShader {
    private static final String MIX_VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";

    /**
     * Straight alpha: each channel is tex1*(1-a) + tex2*a with a = tex2.a, and output alpha is
     * forced to 1.0.
     */
    private static final String MIX_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture1;\n" +
            "uniform sampler2D sTexture2;\n" +
            "void main() {\n" +
            "  vec4 tex1 = texture2D(sTexture1, vTextureCoord);\n" +
            "  vec4 tex2 = texture2D(sTexture2, vTextureCoord);\n" +
            "  gl_FragColor.a = 1.0;\n" +
            "  gl_FragColor.r = (1.0 - tex2.a) * tex1.r + tex2.a * tex2.r;\n" +
            "  gl_FragColor.g = (1.0 - tex2.a) * tex1.g + tex2.a * tex2.g;\n" +
            "  gl_FragColor.b = (1.0 - tex2.a) * tex1.b + tex2.a * tex2.b;\n" +
            "}\n";

    /**
     * tex2's color is added unscaled because it already carries its alpha. Example: tex1.r=1.0,
     * tex2 a=0.25 r=0.2 gives 0.75*1.0 + 0.2 = 0.95, matching the straight-alpha result for r=0.8.
     */
    private static final String MIX_FRAGMENT_SHADER_PRE_MULTIPLIED =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture1;\n" +
            "uniform sampler2D sTexture2;\n" +
            "void main() {\n" +
            "  vec4 tex1 = texture2D(sTexture1, vTextureCoord);\n" +
            "  vec4 tex2 = texture2D(sTexture2, vTextureCoord);\n" +
            "  gl_FragColor.a = 1.0;\n" +
            "  gl_FragColor.r = (1.0 - tex2.a) * tex1.r + tex2.r;\n" +
            "  gl_FragColor.g = (1.0 - tex2.a) * tex1.g + tex2.g;\n" +
            "  gl_FragColor.b = (1.0 - tex2.a) * tex1.b + tex2.b;\n" +
            "}\n";

    /**
     * Attribute and uniform locations are looked up once in the constructor and reused on every
     * draw.
     */
    private int maPositionHandle;
    private int maTextureCoordHandle;
    private int muTextureHandle1;
    private int muTextureHandle2;
    private int mTextureID1;
    private int mTextureID2;

    private static final int VERTICES_DATA_POS_OFFSET = 0;
    /**
     * Index of U within each five-float row, past X, Y and Z.
     */
    private static final int VERTICES_DATA_UV_OFFSET = 3;
    /**
     * 4 bytes per float times 5 floats (X, Y, Z, U, V) = 20 bytes per vertex.
     */
    private static final int VERTICES_DATA_STRIDE =
            ((Float.SIZE / Byte.SIZE) * (3 + 2));


    public MixShader(boolean preMultipliedAlpha) throws MediaProcessingException {
        super(MIX_VERTEX_SHADER, preMultipliedAlpha?
                              MIX_FRAGMENT_SHADER_PRE_MULTIPLIED: MIX_FRAGMENT_SHADER);

        // Corners are ordered for GL_TRIANGLE_STRIP so two triangles cover clip space from -1 to
        // 1. V is 0 on the Y=-1 edge, so the first row of each uploaded buffer lands at the bottom
        // of the output.
        float[] squareVertices = {
                // X, Y, Z, U, V
                -1.0f, -1.0f, 0, 0, 0,
                 1.0f, -1.0f, 0, 1, 0,
                -1.0f,  1.0f, 0, 0, 1,
                 1.0f,  1.0f, 0, 1, 1,
        };

        setVerticesData(squareVertices);
        maPositionHandle = getAttribLocation("aPosition");
        maTextureCoordHandle = getAttribLocation("aTextureCoord");
        muTextureHandle1 = getUniformLocation("sTexture1");
        muTextureHandle2 = getUniformLocation("sTexture2");

        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        mTextureID1 = textures[0];
        mTextureID2 = textures[1];
        setTextureParameters(GLES20.GL_TEXTURE_2D, mTextureID1);
        setTextureParameters(GLES20.GL_TEXTURE_2D, mTextureID2);
    }

    /**
     * Both buffers must hold width*height RGBA pixels. image2 is laid over image1 by image2's
     * alpha. Straight alpha example: tex1.r=1.0, tex2 a=0.25 r=0.8 gives 0.75*1.0 + 0.25*0.8 =
     * 0.95.
     */
    public void mixFrames(Buffer image1, Buffer image2, int width, int height)
            throws MediaProcessingException {
        checkGlError("mixFrames start");
        // Resets each position to 0 so glTexImage2D reads from the first pixel wherever the caller
        // left the buffer.
        image1.rewind();
        image2.rewind();

        // Clear the buffer
        GLES20.glClearColor(0.0f, 1.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Load the program
        GLES20.glUseProgram(mProgram);
        checkGlError("glUseProgram");

        // Fragment alpha is always 1.0, so this blend gives 1*src + 0*dst and the drawn color
        // replaces the green clear.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Set the frame 1
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID1);
        // Storage is re-specified on every call, so the size may change between calls.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, image1);
        // Set the frame 2
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID2);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, image2);
        // Sampler uniforms take texture unit numbers, not texture IDs, so 0 and 1 must match
        // GL_TEXTURE0 and GL_TEXTURE1 above.
        GLES20.glUniform1i(muTextureHandle1, 0);
        GLES20.glUniform1i(muTextureHandle2, 1);

        // vertices
        mVertices.position(VERTICES_DATA_POS_OFFSET);
        // Both attributes read the same buffer from its position at call time: positions from
        // element 0, UVs from element 3, each with a 20-byte stride.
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


        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        // Blocks until every issued GL command, including the draw, has completed.
        GLES20.glFinish();
    }
}
