/*
 * Compiles a vertex and a fragment shader into a GLES 2.0 program when constructed, throwing
 * MediaProcessingException if the program handle comes back 0, and keeps that handle and an
 * optional vertex buffer for subclasses. createProgram calls loadShader once per stage and then
 * links, returning 0 when compiling or linking fails. checkGlError follows most GL calls and turns
 * a pending GL error into an exception. The GLES calls act on the EGL context that is current on
 * the calling thread.
 */
package com.valbelia.video;

import android.opengl.GLES20;

import com.valbelia.media.MediaProcessingException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BaseShader {
    /**
     * Direct, native-order float buffer filled by setVerticesData; null until that method is
     * called.
     */
    protected FloatBuffer mVertices;
    /**
     * Nonzero program handle once the constructor returns.
     */
    protected int mProgram;

    /**
     * The exception message embeds the full source text of both shaders.
     */
    public BaseShader(String vertexShader, String fragmentShader) throws MediaProcessingException {
        mProgram = createProgram(vertexShader, fragmentShader);
        if(mProgram == 0) {
            String msg = "Error creating GL Program for " + vertexShader + "," + fragmentShader;
            throw new MediaProcessingException(MediaProcessingException.ERROR_SHADER_CREATE_FAILED, msg);
        }
    }

    public void setVerticesData(float [] verticesData) {
        // Four bytes per float, so 16 floats take 64 bytes; a direct buffer in native order is
        // what GL can read without conversion.
        ByteBuffer verticesBuf = ByteBuffer.allocateDirect(verticesData.length * 4);
        verticesBuf.order(ByteOrder.nativeOrder());
        mVertices = verticesBuf.asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for readers to start at the
        // first vertex.
        mVertices.put(verticesData).position(0);
    }

    /**
     * Returns -1 from GL when the name is not an active attribute of the linked program, which is
     * reported as a RuntimeException rather than a MediaProcessingException.
     */
    public int getAttribLocation(String name) throws MediaProcessingException {
        int ret = GLES20.glGetAttribLocation(mProgram, name);
        checkGlError("glGetAttribLocation " + name);
        if(ret == -1) {
            throw new RuntimeException("Could not get " + name + " location");
        }
        return ret;
    }

    public int getUniformLocation(String name) throws MediaProcessingException {
        int ret = GLES20.glGetUniformLocation(mProgram, name);
        checkGlError("glGetUniformLocation " + name);
        if(ret == -1) {
            throw new RuntimeException("Could not get " + name + " location");
        }

        return ret;
    }

    /**
     * Leaves the texture bound to target: nearest filtering when minifying, linear when
     * magnifying, and edge clamping on both axes.
     */
    public void setTextureParameters(int target, int textureID) throws MediaProcessingException {
        GLES20.glBindTexture(target, textureID);
        checkGlError("glBindTexture");
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        checkGlError("glTexParameterf GL_TEXTURE_MIN_FILTER->GL_NEAREST");
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError("glTexParameterf GL_TEXTURE_MAG_FILTER->GL_LINEAR");
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri GL_TEXTURE_WRAP_S->GL_CLAMP_TO_EDGE");
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameteri GL_TEXTURE_WRAP_T->GL_CLAMP_TO_EDGE");
    }

    /**
     * Returns 0 instead of throwing when compiling or linking fails, but GL errors caught by
     * checkGlError still throw.
     */
    public static int createProgram(String vertexSource, String fragmentSource) throws MediaProcessingException {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,
            vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
            fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram " + vertexSource + " " + fragmentSource);
        if (program == 0) {
            Logger.e("Failed to create GL prog " + vertexSource + " " + fragmentSource);
        } else {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader " + vertexSource);
            GLES20.glAttachShader(program, pixelShader);
            checkGlError("glAttachShader " + fragmentSource);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // The failed program and its shaders are deleted so their handles do not outlive the 0
            // returned.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Logger.e("link failed for GL program:");
                Logger.e(GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(pixelShader);
                program = 0;
            }
        }

        return program;
    }

    /**
     * On a failed compile the info log is logged, the shader deleted and 0 returned; an error from
     * glCreateShader throws before compiling.
     */
    public static int loadShader(int shaderType, String source) throws MediaProcessingException {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type = " + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Logger.e("compilation error for shader " + shaderType + ":");
            Logger.e(" " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    /**
     * glGetError returns one pending error per call, so only the first one queued is checked here;
     * op becomes the exception message.
     */
    public static void checkGlError(String op) throws MediaProcessingException {
        int error = GLES20.glGetError();
        if(error != GLES20.GL_NO_ERROR) {
            Logger.e(op + ": !!!!!!!!! glError !!!!!!!!!" + error);
            throw new MediaProcessingException(MediaProcessingException.ERROR_GLES, op);
        }
    }
}
