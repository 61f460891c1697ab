/*
 * Captures the color, depth and stencil bit sizes of an EGL config, plus its GLES client version,
 * and converts them to and from EGL attribute lists. An instance can be built from raw values, by
 * querying a live config, or by parsing a key/value attribute array. toAttributes writes the same
 * seven fields back out as an EGL_NONE-terminated list. The client version is reduced to 2 when
 * the ES2 renderable bit is set and 1 otherwise.
 */
package com.welletec.fatappframework.gl;

import androidx.annotation.NonNull;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressWarnings("WeakerAccess")
public class EGLConfigSummary {

    private static final int EGL_OPENGL_ES_BIT = 0x0001;
    private static final int EGL_OPENGL_ES2_BIT = 0x0004;

    public final int redBits;
    public final int greenBits;
    public final int blueBits;
    public final int alphaBits;
    public final int depthBits;
    public final int stencilBits;
    /**
     * 2 when ES2 rendering is supported or requested, 1 otherwise.
     */
    public final int clientInt;

    public EGLConfigSummary(int red, int green, int blue, int alpha, int depth, int stencil, int client) {
        redBits = red;
        greenBits = green;
        blueBits = blue;
        alphaBits = alpha;
        depthBits = depth;
        stencilBits = stencil;
        clientInt = client;
    }

    public EGLConfigSummary(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // buf is reset to 0 before each query and the return values are ignored, so a field whose
        // query leaves buf untouched reads 0, not the previous attribute's size.
        int[] buf = {0};

        egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, buf);
        redBits = buf[0];

        buf[0] = 0;
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, buf);
        greenBits = buf[0];

        buf[0] = 0;
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, buf);
        blueBits = buf[0];

        buf[0] = 0;
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, buf);
        alphaBits = buf[0];

        buf[0] = 0;
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, buf);
        depthBits = buf[0];

        buf[0] = 0;
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, buf);
        stencilBits = buf[0];

        buf[0] = 0;
        egl.eglGetConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE, buf);
        // A config that supports both ES1 and ES2 is reported as 2.
        if ((buf[0] & EGL_OPENGL_ES2_BIT) != 0) {
            clientInt = 2;
        } else {
            clientInt = 1;
        }
    }

    /**
     * Expects key/value pairs. Keys not listed below are skipped, and missing keys leave sizes at
     * 0 and client at 1. For example, {RED_SIZE, 8, RENDERABLE_TYPE, 4, NONE} gives red 8, client
     * 2 and every other size 0.
     */
    public static EGLConfigSummary fromAttributes(int[] attributes) {
        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;
        int depth = 0;
        int stencil = 0;
        int client = 1;
        for (int i = 0; i < attributes.length; i += 2) {
            switch (attributes[i]) {
                case EGL10.EGL_RED_SIZE:
                    red = attributes[i+1];
                    break;
                case EGL10.EGL_GREEN_SIZE:
                    green = attributes[i+1];
                    break;
                case EGL10.EGL_BLUE_SIZE:
                    blue = attributes[i+1];
                    break;
                case EGL10.EGL_ALPHA_SIZE:
                    alpha = attributes[i+1];
                    break;
                case EGL10.EGL_DEPTH_SIZE:
                    depth = attributes[i+1];
                    break;
                case EGL10.EGL_STENCIL_SIZE:
                    stencil = attributes[i+1];
                    break;
                case EGL10.EGL_RENDERABLE_TYPE:
                    if ((attributes[i+1] & EGL_OPENGL_ES2_BIT) != 0) {
                        client = 2;
                    }
                    break;
                case EGL10.EGL_NONE:
                    // Setting i to the length ends the loop, so any pairs after EGL_NONE are
                    // ignored.
                    i = attributes.length;
                    break;
            }
        }
        return new EGLConfigSummary(red, green, blue, alpha, depth, stencil, client);
    }

    /**
     * Emits all seven keys, zero sizes included. Feeding the result to fromAttributes gives back
     * the same sizes, and a client of 1 or 2 comes back unchanged. Any client above 1 maps to the
     * ES2 bit, so 3 returns as 2.
     */
    public int[] toAttributes() {
        return new int[] {
                EGL10.EGL_RED_SIZE, redBits,
                EGL10.EGL_GREEN_SIZE, greenBits,
                EGL10.EGL_BLUE_SIZE, blueBits,
                EGL10.EGL_ALPHA_SIZE, alphaBits,
                EGL10.EGL_DEPTH_SIZE, depthBits,
                EGL10.EGL_STENCIL_SIZE, stencilBits,
                EGL10.EGL_RENDERABLE_TYPE, clientInt > 1 ? EGL_OPENGL_ES2_BIT : EGL_OPENGL_ES_BIT,
                EGL10.EGL_NONE
        };
    }

    @NonNull
    @Override
    public String toString() {
        // Produces text such as { R 8 G 8 B 8 A 0 D 16 S 0 CLIENT 2}.
        return "{ R " + redBits + " G " + greenBits + " B " + blueBits + " A " + alphaBits + " D " + depthBits + " S " + stencilBits + " CLIENT " + clientInt + "}";
    }
}
