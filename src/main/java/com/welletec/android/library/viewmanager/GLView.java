/*
 * OpenGL ES 2 surface view that forwards touches to the process-wide input queue, and starts with
 * a filter that rejects every down coordinate. Its config chooser asks EGL for configs at depth
 * sizes 24, 16, 8 and then 0, preferring one without alpha, and throws if none fits. Its context
 * factory creates unshared ES 2 contexts. The EGL context is kept across pause, and the view is
 * paused as soon as it is built.
 */
package com.welletec.android.library.viewmanager;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.InputQueue;
import com.welletec.fatappframework.gl.EGLConfigHelper;
import com.welletec.fatappframework.gl.EGLConfigSummary;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressWarnings("WeakerAccess")
public class GLView extends GLSurfaceView {

    private final InputQueue mInputQueue;

    public GLView(Context appContext) {
        super(appContext);
        mInputQueue = FatAppProcess.getInstance().mInputQueue;

        // Disable down input before surface changed.
        FatAppProcess.getInstance().mInputQueue.downCoordinateFilter = (x, y) -> false;

        FrameworkEGLConfigChooser configChooser = new FrameworkEGLConfigChooser();
        // The holder's format comes from the chooser's predicted format before the chooser is
        // installed on the view.
        int format = EGLConfigHelper.predictMatchingSurfaceFormat(configChooser);

        getHolder().setFormat(format);
        setEGLConfigChooser(configChooser);
        setEGLContextFactory(new FrameworkEGLContextFactory());
        setPreserveEGLContextOnPause(true);
        setRenderer(new FrameworkGLRenderer());

        // Leaves the render thread paused right after setRenderer, until onResume is called.
        onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return mInputQueue.onTouchEvent(me);
    }

    private static class FrameworkEGLConfigChooser implements EGLConfigChooser {
        private EGLConfig choose(EGL10 egl, EGLDisplay display, int[] attribs, EGLConfig[] configs, int numConfigs) {
            // Clamps the count to the array length so indexing below stays in bounds.
            numConfigs  = Math.min(numConfigs, configs.length);
            // When no alpha was requested, prefer a config without alpha bits.
            if (EGLConfigSummary.fromAttributes(attribs).alphaBits == 0) {
                for (int n = 0; n < numConfigs; n++) {
                    EGLConfigSummary config = new EGLConfigSummary(egl, display, configs[n]);
                    if (config.alphaBits == 0) {
                        return configs[n];
                    }
                }
            }
            // Otherwise takes the first offered config; null when none was offered makes
            // chooseConfig try the next depth.
            return (numConfigs > 0) ? configs[0]: null;
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl,
                                      EGLDisplay display) {
            // EGL treats these sizes as minimums, so this asks for at least 4 bits per colour;
            // index 9 is the value after EGL_DEPTH_SIZE.
            int attribs[] = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                    EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};

            int depths[] = {24, 16, 8, 0};

            // Try decreasing depth buffer sizes.
            int depthIndex = 0;
            while (depthIndex < depths.length) {
                EGLConfig[] configs = new EGLConfig[64];
                int[] num_config = new int[1];

                // Example: the first pass asks for depth of at least 24; if EGL fails or choose
                // returns null, the next pass asks for 16, and so on down to 0.
                attribs[9] = depths[depthIndex];
                if (egl.eglChooseConfig(display, attribs, configs, 64, num_config)) {
                    EGLConfig config = choose(egl, display, attribs, configs, num_config[0]);
                    if (config != null) {
                        return config;
                    }
                }

                // This particular depth config failed, try the next one...
                depthIndex++;
            }

            // EGL_NONE at index 0 ends the list at once, so this unconstrained query only fetches
            // one config to describe in the error.
            attribs[0] = EGL10.EGL_NONE;
            EGLConfig configs[] = new EGLConfig[1];
            int[] num = new int[1];
            egl.eglChooseConfig(display, attribs, configs, 1, num);

            String err = "No appropriate EGL configuration.";
            if (num[0] > 0) {
                err += " 1st offered EGL configuration: " + new EGLConfigSummary(egl, display, configs[0]).toString();
            }
            // Reached only after every depth size failed, so chooseConfig either returns a config
            // or throws.
            throw new RuntimeException(err);
        }
    }

    private static class FrameworkEGLContextFactory implements android.opengl.GLSurfaceView.EGLContextFactory {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Client version 2 matches the ES2 renderable type asked for in chooseConfig;
            // EGL_NO_CONTEXT means no sharing with another context.
            int attribs[] = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

}
