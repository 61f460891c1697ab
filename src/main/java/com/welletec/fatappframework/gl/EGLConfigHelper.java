package com.welletec.fatappframework.gl;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EGLConfigHelper {
    /**
     * Runs the chooser on the default display and gives the surface format of the config it
     * picks: translucent with alpha bits, opaque without. Where EGL cannot answer, opaque.
     */
    public static int predictMatchingSurfaceFormat(GLSurfaceView.EGLConfigChooser chooser) {
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (!egl.eglInitialize(display, new int[2])) {
                return PixelFormat.OPAQUE;
            }
            EGLConfig config = chooser.chooseConfig(egl, display);
            int alphaBits = new EGLConfigSummary(egl, display, config).alphaBits;
            egl.eglTerminate(display);
            return alphaBits > 0 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
        } catch (RuntimeException | LinkageError e) {
            return PixelFormat.OPAQUE;
        }
    }
}
