/*
 * Tests the path touches and frame work take from the view and renderer into the engine's input
 * queue. A Recorder swapped into the process-wide InputQueue logs each touch as pointer, state
 * letter and position and passes it on; tearDown puts the app's forwarder back. Other tests feed
 * hand-built MotionEvents to fresh queues to check multi-touch gating, move filtering and how up
 * or cancel end pointers, then check frame-time draining, display-cutout insets and main-thread
 * posting tied to the ready state.
 */
package com.welletec.android.library.viewmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.InsetsState;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;

import com.welletec.android.library.AppLauncher;
import com.welletec.android.library.FatApp;
import com.welletec.android.library.FatAppGameThread;
import com.welletec.android.library.MainActivity;
import com.welletec.asqb17.TemplateActivity;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.InputQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLViewTest {
    /** Records what the input queue forwards and passes it on to the forwarder it replaces. */
    static class Recorder implements InputQueue.Forwarder {
        final List<String> calls = new ArrayList<>();
        final InputQueue.Forwarder next;

        Recorder(InputQueue.Forwarder next) { this.next = next; }

        @Override
        public void forwardTouchEvent(double time, int pointer, int state, float x, float y, float prevX, float prevY) {
            // The state indexes "DUM": 0 logs D, 1 M, 2 U, and any higher state throws.
            // Coordinates are truncated, so x 110.7, y 200 in state 2 for pointer 0 logs
            // "0:U@110,200".
            calls.add(pointer + ":" + "DUM".charAt(state) + "@" + (int) x + "," + (int) y);
            // A null next, as in the standalone queue tests, only records.
            if (next != null) next.forwardTouchEvent(time, pointer, state, x, y, prevX, prevY);
        }

        @Override
        public void forwardAskForReviewResponse(int responseCode) {
            calls.add("review " + responseCode);
            if (next != null) next.forwardAskForReviewResponse(responseCode);
        }

        /**
         * Accelerometer and clear-count calls are neither recorded nor passed on.
         */
        @Override public void forwardAccelerometerUpdate(float accX, float accY, float accZ) {}
        @Override public void forwardClearTouchCount() {}
    }

    /**
     * The process queue outlives each test, so a recorder left in it would see later tests' input.
     */
    private final InputQueue processQueue = FatAppProcess.getInstance().mInputQueue;
    private InputQueue.Forwarder appForwarder;

    @After
    public void tearDown() {
        // Tests that build their own InputQueue never set appForwarder and leave the process queue
        // alone.
        if (appForwarder != null) processQueue.forwarder = appForwarder;
    }

    private ActivityController<TemplateActivity> launchAndRecord(Recorder[] recorder) {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        // The app's forwarder is kept both for restoring and as the recorder's next, so the engine
        // still gets every event.
        appForwarder = processQueue.forwarder;
        assertNotNull(appForwarder);
        recorder[0] = new Recorder(appForwarder);
        processQueue.forwarder = recorder[0];
        return controller;
    }

    /** An event with one pointer per (id, x, y) triple. */
    private static MotionEvent event(long timeMs, int action, int... idXY) {
        // Three ints per pointer; a trailing one or two are dropped by the division.
        // (0,10,10,1,50,50) gives two pointers.
        int count = idXY.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = idXY[3 * i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        // Down time 0, no meta or button state, precision 1 by 1, device 0, no edge flags,
        // touchscreen source, no flags.
        return MotionEvent.obtain(0, timeMs, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static int pointer(int action, int index) {
        // Puts the index in the action's pointer-index bits: POINTER_DOWN (5) at index 1 gives 5 |
        // 1 << 8 = 261.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private static void idle() {
        // Runs posted main-looper work; tests call it after setMultiTouchEnabled and after frames
        // before checking effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void touchesOnTheGameViewReachTheEngineOnceTheSurfaceHasChanged() {
        Recorder[] recorder = new Recorder[1];
        ActivityController<TemplateActivity> controller = launchAndRecord(recorder);
        View view = ((ViewGroup) controller.get().mViewManager.getContentView()).getChildAt(0);
        // Sent before any surface size is known; the expected calls show neither is forwarded.
        view.dispatchTouchEvent(event(1, MotionEvent.ACTION_DOWN, 0, 100, 200));
        view.dispatchTouchEvent(event(2, MotionEvent.ACTION_UP, 0, 100, 200));

        // A fresh renderer reports a 320 by 470 surface; touches after this are forwarded.
        new FrameworkGLRenderer().onSurfaceChanged(null, 320, 470);
        // Only the y = 200 row appears in the expected calls, so touches at y 1 and 468, near the
        // edges of the 470-high surface, are dropped.
        for (int y : new int[] {1, 468, 200}) {
            view.dispatchTouchEvent(event(3, MotionEvent.ACTION_DOWN, 0, 100, y));
            view.dispatchTouchEvent(event(4, MotionEvent.ACTION_MOVE, 0, 110, y));
            view.dispatchTouchEvent(event(5, MotionEvent.ACTION_UP, 0, 110, y));
        }
        assertEquals(List.of("0:D@100,200", "0:M@110,200", "0:U@110,200"), recorder[0].calls);
        controller.pause().stop().destroy();
    }

    @Test
    public void extraPointersAreReportedOnlyWhileMultiTouchIsOn() {
        InputQueue queue = new InputQueue();
        Recorder recorder = new Recorder(null);
        queue.forwarder = recorder;
        queue.onTouchEvent(event(1, MotionEvent.ACTION_DOWN, 0, 10, 10));
        // Multi-touch is off, so pointer 1's down and up are not reported.
        queue.onTouchEvent(event(2, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 10, 10, 1, 50, 50));
        queue.onTouchEvent(event(3, pointer(MotionEvent.ACTION_POINTER_UP, 1), 0, 10, 10, 1, 55, 50));
        queue.setMultiTouchEnabled(true);
        idle();
        queue.onTouchEvent(event(4, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 10, 10, 2, 70, 70));
        queue.setMultiTouchEnabled(false);
        idle();
        // Pointer 2's up, at its last reported 70,70 rather than 75,70, comes before pointer 0's
        // move, so turning multi-touch off ends the extra pointer by this event; the cancel then
        // ends only pointer 0.
        queue.onTouchEvent(event(5, MotionEvent.ACTION_MOVE, 0, 12, 10, 2, 75, 70));
        queue.onTouchEvent(event(6, MotionEvent.ACTION_CANCEL, 0, 12, 10, 2, 75, 70));
        assertEquals(List.of("0:D@10,10", "2:D@70,70", "2:U@70,70", "0:M@12,10", "0:U@12,10"), recorder.calls);
    }

    @Test
    public void movesAreReportedOnlyWhenTimeAndPositionChange() {
        InputQueue queue = new InputQueue();
        Recorder recorder = new Recorder(null);
        queue.forwarder = recorder;
        queue.onTouchEvent(event(1, MotionEvent.ACTION_DOWN, 0, 10, 10));
        // Same time as the down, so dropped though the position changed.
        queue.onTouchEvent(event(1, MotionEvent.ACTION_MOVE, 0, 20, 20));
        // New time but back at the last reported 10,10, so dropped; the move at time 3 to 20,10
        // changes both and is reported.
        queue.onTouchEvent(event(2, MotionEvent.ACTION_MOVE, 0, 10, 10));
        queue.onTouchEvent(event(3, MotionEvent.ACTION_MOVE, 0, 20, 10));
        assertEquals(List.of("0:D@10,10", "0:M@20,10"), recorder.calls);
    }

    @Test
    public void upAndCancelEndEveryReportedPointer() {
        for (int end : new int[] {MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            InputQueue queue = new InputQueue();
            Recorder recorder = new Recorder(null);
            queue.forwarder = recorder;
            queue.setMultiTouchEnabled(true);
            idle();
            queue.onTouchEvent(event(1, MotionEvent.ACTION_DOWN, 0, 10, 10));
            queue.onTouchEvent(event(1, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 10, 10, 1, 50, 50));
            // One ending event, with two pointers down, logs an up for each, pointer 0 then
            // pointer 1, at their reported positions.
            queue.onTouchEvent(event(2, end, 0, 10, 10, 1, 50, 50));
            assertEquals(List.of("0:D@10,10", "1:D@50,50", "0:U@10,10", "1:U@50,50"), recorder.calls);
        }
    }

    @Test
    public void framesDrainTheInputAndRenderQueuesFirstThenPostUpdates() {
        Recorder[] recorder = new Recorder[1];
        ActivityController<TemplateActivity> controller = launchAndRecord(recorder);
        List<String> calls = recorder[0].calls;
        Runnable stateTask = () -> calls.add("state update");
        Runnable frameTask = () -> calls.add("frame update");
        // Registered on the shared main handler and removed in finally, so later tests never run
        // them.
        FatApp.gMainThreadHandler.addAppStateTask(stateTask);
        FatApp.gMainThreadHandler.addAudioResourceUpdateTask(frameTask);
        try {
            FrameworkGLRenderer renderer = new FrameworkGLRenderer();
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 320, 470);
            // Queued before the first frame, like the render task below it; the expected order
            // shows input drained before render tasks.
            processQueue.putAskForReviewResponse(2);
            FatApp.gRenderThreadQueue.add(() -> calls.add("render task"));
            // The first frame forwards the review response and runs the render task; after idling,
            // the state and frame tasks follow. The second frame adds only another frame update.
            renderer.onDrawFrame(null);
            idle();
            renderer.onDrawFrame(null);
            idle();
            assertEquals(List.of("review 2", "render task", "state update", "frame update", "frame update"), calls);
        } finally {
            FatApp.gMainThreadHandler.removeAppStateTask(stateTask);
            FatApp.gMainThreadHandler.removeAudioResourceUpdateTask(frameTask);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void safeAreaInsetsAreReadFromTheWindowsDisplayCutout() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        MainActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        ViewRootImpl root = decor.getViewRootImpl();
        // Copies the root's current insets state and sizes its display frame to the decor view, so
        // the cutout is measured against the window.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayFrame(new Rect(0, 0, decor.getWidth(), decor.getHeight()));
        // Cutout insets: left 0, top 30, right 80, bottom 40.
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 30, 80, 40), null, null, null, null));
        root.getInsetsController().onStateChanged(state);
        idle();
        // Read in the order top, bottom, left, right, they match the cutout: 30, 40, 0, 80.
        assertEquals(List.of(30, 40, 0, 80), List.of(SafeAreaInsets.top(activity), SafeAreaInsets.bottom(activity), SafeAreaInsets.left(activity), SafeAreaInsets.right(activity)));
        controller.pause().stop().destroy();
    }

    @Test
    public void renderingInitialisedReachesTheMainThreadOnlyWhileTheReadyStatePersists() {
        ActivityController<TemplateActivity> controller = AppLauncher.launch();
        List<String> calls = new ArrayList<>();
        // While the activity is live only the "if" task runs; after destroy only the "unless" task
        // does.
        FatAppGameThread.runOnMainThreadIfReadyStatePersists(() -> calls.add("ready"));
        FatAppGameThread.runOnMainThreadUnlessReadyStatePersists(() -> calls.add("not ready"));
        idle();
        controller.pause().stop().destroy();
        FatAppGameThread.runOnMainThreadIfReadyStatePersists(() -> calls.add("ready after destroy"));
        FatAppGameThread.runOnMainThreadUnlessReadyStatePersists(() -> calls.add("not ready after destroy"));
        idle();
        assertEquals(List.of("ready", "not ready after destroy"), calls);
    }
}
