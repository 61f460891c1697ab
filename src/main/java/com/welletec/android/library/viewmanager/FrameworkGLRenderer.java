/*
 * Forwards GLSurfaceView renderer callbacks to Gateway and does framework work around them. Each
 * frame first flushes queued input and render-thread work and then draws. On the first frame where
 * drawing reports that it should keep going, it sets a flag in the app state and posts a state
 * update, and every frame posts a frame update to the main thread. On a size change it installs a
 * touch-down filter for the new height and passes side insets to Gateway.
 */
package com.welletec.android.library.viewmanager;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.Gateway;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.InputQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class FrameworkGLRenderer  implements GLSurfaceView.Renderer {

	public void onDrawFrame(GL10 gl) {
        FatAppProcess.getInstance().mInputQueue.flush();
        FatApp.FlushRenderThreadQueue();

        final boolean keepGoing = Gateway.onRenderDrawFrame();

        if (keepGoing) {
            final FatApp.AppState appState = FatApp.gAppState;
            if (!appState.mFrameDrawn) {
                appState.mFrameDrawn = true;
                FatApp.gMainThreadHandler.postStateUpdate();
            }
        }

        FatApp.gMainThreadHandler.postFrameUpdate();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {

        // Ignore touches that start at the very top or bottom edge of the surface
        float pass_maxY = h - 2;
        FatAppProcess.getInstance().mInputQueue.downCoordinateFilter = new InputQueue.DownCoordinateFilter() {
            public boolean inside(float x, float y) {
                // With h = 1000, pass_maxY is 998, so a down passes only when y is from 2 up to
                // just below 997.
                return 2 <= y && y + 1 < pass_maxY;
            }
        };

        Activity activity = Gateway.getActivity();

        SafeAreaInsets.top(activity);
        SafeAreaInsets.bottom(activity);
        int inset = SafeAreaInsets.left(activity);
        int otherInset = SafeAreaInsets.right(activity);
        // Keeps the smaller positive side inset: left 0 and right 80 gives 80, and left 120 and
        // right 80 also gives 80.
        if (otherInset > 0 && (inset <= 0 || otherInset < inset)) {
            inset = otherInset;
        }

        int realWidth = activity.getWindow().getDecorView().getWidth();
        int sideInset = inset;
        if (inset > 0) {
            // A non-zero inset is at least a twentieth of the window width
            int sideMin = realWidth / 20;
            if (sideInset < sideMin) {
                sideInset = sideMin;
            }
        }
        // The same inset goes to both sides, with zero for top and bottom.
        Gateway.onRenderSurfaceChanged(w, h, 0, 0, sideInset, sideInset);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Gateway.onRenderSurfaceCreated();
	}
	
}
