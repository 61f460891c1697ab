/*
 * Turns Android touch and accelerometer input into calls on a Forwarder. onTouchEvent keeps one
 * TouchSummary per active pointer in mTouchArray, keyed by pointer id. It forwards down, up and
 * move events for pointers that passed the down checks, and each batch of those events is preceded
 * by forwardClearTouchCount. onSensorChanged runs on the sensor callback and keeps only the newest
 * accelerometer reading, under mAccelerometerMonitor. flush takes that reading and any stored
 * review response code and forwards them. setMultiTouchEnabled applies its change later through
 * Lifecycle.gHandler.
 */
package com.welletec.fatappframework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;

import com.welletec.fatapptrunk.Lifecycle;

// Takes care of sensors & touch events. Touches are forwarded straight away;
// accelerometer readings are held until flush() is called.
public class InputQueue implements SensorEventListener
{
    /**
     * Lock shared by onSensorChanged, which writes mAccelerometerData, and pollAccelerometer,
     * which takes it and clears it.
     */
    private final Object mAccelerometerMonitor = new Object();

    /**
     * Holds one reading after the axes are remapped for the display rotation and scaled by
     * gravity; onSensorChanged overwrites it until it is polled.
     */
    private static class AccelerometerData
    {
        private float   accelX;
        private float   accelY;
        private float   accelZ;

        static float getAccelX(AccelerometerData adata) { return adata.accelX; }
        static float getAccelY(AccelerometerData adata) { return adata.accelY; }
        static float getAccelZ(AccelerometerData adata) { return adata.accelZ; }

        static void setAccelX(AccelerometerData adata, float x) { adata.accelX = x; }
        static void setAccelY(AccelerometerData adata, float y) { adata.accelY = y; }
        static void setAccelZ(AccelerometerData adata, float z) { adata.accelZ = z; }
    }

    // One touch summary for accumulating summaries for each "pointer" (touch).
    private class TouchSummary
    {
        /**
         * Set only when a down passes the pointer-id and filter checks; up and move events are
         * forwarded only while it is true.
         */
        boolean Reporting;
        float X, Y;
        float prevX, prevY;
        /**
         * Seconds, from MotionEvent event time in milliseconds divided by 1000.
         */
        double time;
        void copy(TouchSummary other)
        {
            this.X = other.X;
            this.Y = other.Y;
            this.prevX = other.prevX;
            this.prevY = other.prevY;
            this.time = other.time;
            this.Reporting = other.Reporting;
        }
        void copyIntoPrevious()
        {
            prevX = X;
            prevY = Y;
        }
        /**
         * If the event no longer carries this pointer, findPointerIndex returns -1 and the stored
         * values stay as they were.
         */
        void updateFromPointerId(MotionEvent ev, int pointerId)
        {
            int pointerIndex = ev.findPointerIndex(pointerId);
            if (pointerIndex != -1)
            {
                updateFromPointerIndex(ev, pointerIndex);
            }
        }
        void updateFromPointerIndex(MotionEvent ev, int pointerIndex)
        {
            X = ev.getX(pointerIndex);
            Y = ev.getY(pointerIndex);
            // For example, an event time of 12345 ms is stored as 12.345.
            time = ev.getEventTime() / 1000.0;
            // Stored X and Y are always in converted coordinates, so the move check and the values
            // sent to the forwarder both use converted values.
            if (coordinateConverter != null)
            {
                X = coordinateConverter.convertX(X);
                Y = coordinateConverter.convertY(Y);
            }
        }
    }

    private AccelerometerData mAccelerometerData = null;
    /**
     * Must be set before the first accelerometer event, because onSensorChanged reads its rotation
     * with no null check.
     */
    public Display mDisplay;

    public interface CoordinateConverter
    {
        float convertX(float x);
        float convertY(float y);
    }
    public CoordinateConverter coordinateConverter = null;

    public interface DownCoordinateFilter
    {
        boolean inside(float x, float y);
    }
    /**
     * When set, decides at down time whether a new pointer reports at all.
     */
    public DownCoordinateFilter downCoordinateFilter = null;

    public interface Forwarder
    {
        void forwardAccelerometerUpdate(float accX, float accY, float accZ);
        void forwardTouchEvent(double time, int pointer, int state, float x, float y, float prevX, float prevY);
        void forwardClearTouchCount();
        void forwardAskForReviewResponse(int responseCode);
    }
    public Forwarder forwarder = null;

    private boolean mEnableMultiTouch = false;

    /**
     * Live touches keyed by pointer id; an entry stays here from its down until its up or cancel,
     * whether or not it reports.
     */
    private SparseArray<TouchSummary> mTouchArray = new SparseArray<TouchSummary>(8);

    /**
     * Spare summary used to build a candidate move; when a move is accepted it is swapped with the
     * stored entry, so moves allocate nothing.
     */
    private TouchSummary mSwapTouch = new TouchSummary();

    /**
     * -1 means no response is pending; pollAskForReviewResponse resets it to -1 after reading.
     */
    int  mAskForReviewResponseCode = -1;

    public InputQueue()
    {
        // Nothing to do.
    }

    /**
     * Tests the raw MotionEvent coordinates, not the ones passed through coordinateConverter.
     */
    private boolean passesDownCoordinateFilter(MotionEvent ev, int pointerIndex)
    {
        if (downCoordinateFilter == null)
            return true;

        float x = ev.getX(pointerIndex);
        float y = ev.getY(pointerIndex);
        return downCoordinateFilter.inside(x, y);
    }

    // type: 0 = down, 1 = up, 2 = move.
    private void inputTouch(int pointerId, int type, TouchSummary touch)
    {
        if (forwarder != null)
        {
            forwarder.forwardTouchEvent(touch.time, pointerId, type, touch.X, touch.Y, touch.prevX, touch.prevY);
        }
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        // ACTION_DOWN always describes pointer index 0; only ACTION_POINTER_DOWN needs
        // getActionIndex.
        int pointerIndex = 0;
        int pointerId;
        TouchSummary touch;
        int maskedAction = ev.getActionMasked();

        switch (maskedAction)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                if (maskedAction == MotionEvent.ACTION_POINTER_DOWN)
                {
                    pointerIndex = ev.getActionIndex();
                }
                pointerId = ev.getPointerId(pointerIndex);
                touch = new TouchSummary();
                touch.updateFromPointerIndex(ev, pointerIndex);
                // Sets the previous position equal to the current one, so the down event carries a
                // zero delta.
                touch.copyIntoPrevious();
                // With multi-touch off, only pointer id 0 can report; any other finger is tracked
                // but stays silent.
                if ((pointerId == 0 || mEnableMultiTouch)
                        && passesDownCoordinateFilter(ev, pointerIndex))
                {
                    if (forwarder != null) forwarder.forwardClearTouchCount();
                    touch.Reporting = true;
                    inputTouch(pointerId, 0, touch);
                }
                // A non-reporting touch is stored too, so its later up finds and removes it.
                mTouchArray.put(pointerId, touch);
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
                {
                    pointerIndex = ev.getActionIndex();
                    pointerId = ev.getPointerId(pointerIndex);
                    // Null if no down was recorded for this id; the up is then ignored.
                    touch = mTouchArray.get(pointerId);
                    if (touch != null)
                    {
                        if (touch.Reporting)
                        {
                            if (forwarder != null) forwarder.forwardClearTouchCount();
                            // Moves the last known position into previous before reading the lift
                            // position, so the up carries the final delta.
                            touch.copyIntoPrevious();
                            touch.updateFromPointerIndex(ev, pointerIndex);
                            inputTouch(pointerId, 1, touch);
                        }
                        mTouchArray.remove(pointerId);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                {
                    boolean forwarderClearedCount = false;
                    // Always reads index 0 because each remove shifts the rest down; the loop ends
                    // when every pointer has been closed.
                    while (mTouchArray.size() > 0)
                    {
                        pointerId = mTouchArray.keyAt(0);
                        touch = mTouchArray.valueAt(0);
                        if (touch.Reporting)
                        {
                            if (!forwarderClearedCount)
                            {
                                forwarderClearedCount = true;
                                if (forwarder != null) forwarder.forwardClearTouchCount();
                            }
                            // No copyIntoPrevious here, so previous keeps the position from before
                            // the last move; a pointer absent from the event keeps its last
                            // position.
                            touch.updateFromPointerId(ev, pointerId);
                            inputTouch(pointerId, 1, touch);
                        }
                        mTouchArray.remove(pointerId);
                    }
                }
                break;
        }
        // At present we always handle an event. Later, you might want to examine all
        // the pointerIndexes and make sure that at least one is passesDownCoordinateFilter().
        boolean handled = true;

        // Pointer down and pointer up also run the move pass, because the other fingers may have
        // moved in the same event.
        switch (maskedAction)
        {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_MOVE:
                {
                    boolean forwarderClearedCount = false;
                    for (int i = 0; i < mTouchArray.size(); i++)
                    {
                        int pntr = mTouchArray.keyAt(i);
                        pointerIndex = ev.findPointerIndex(pntr);
                        if (pointerIndex != -1)
                        {
                            touch = mTouchArray.valueAt(i);
                            if (touch.Reporting)
                            {
                                mSwapTouch.copy(touch);
                                mSwapTouch.copyIntoPrevious();
                                mSwapTouch.updateFromPointerIndex(ev, pointerIndex);
                                // A move is forwarded only if the time changed and X or Y changed.
                                // A pointer added by this same ACTION_POINTER_DOWN has the event's
                                // time already, so it gets no extra move.
                                if (mSwapTouch.time != touch.time
                                        && (mSwapTouch.X != touch.X
                                        || mSwapTouch.Y != touch.Y))
                                {
                                    // The candidate becomes the stored entry and the old entry
                                    // becomes the spare; afterwards touch refers to the newly
                                    // stored values.
                                    mTouchArray.setValueAt(i, mSwapTouch);
                                    TouchSummary swapped = mSwapTouch;
                                    mSwapTouch = touch;
                                    touch = swapped;
                                    if (!forwarderClearedCount)
                                    {
                                        forwarderClearedCount = true;
                                        if (forwarder != null) forwarder.forwardClearTouchCount();
                                    }
                                    inputTouch(pntr, 2, touch);
                                }
                            }
                            else
                            {
                                // Still save the current values of X & Y in the
                                // Previous values:
                                touch.copyIntoPrevious();
                                // Keeps a silent touch's positions current, although it never
                                // reports a move.
                                touch.updateFromPointerIndex(ev, pointerIndex);
                            }
                        }
                    }
                }
                break;
        }

        return handled;
    }

    /**
     * Take-and-clear: returns null if no reading arrived since the last poll. Because the field is
     * cleared, the next sensor event builds a new object and never writes into the one returned.
     */
    private AccelerometerData pollAccelerometer()
    {
        AccelerometerData result;
        synchronized(mAccelerometerMonitor)
        {
            result = mAccelerometerData;
            mAccelerometerData = null;
        }
        return result;
    }

    /**
     * Synchronized on this, like putAskForReviewResponse, so a code written on another thread is
     * read and reset as one step.
     */
    private synchronized int pollAskForReviewResponse()
    {
        int result = mAskForReviewResponseCode;
        mAskForReviewResponseCode = -1;
        return result;
    }

    // Forwards any pending accelerometer reading and review response.
    public void flush()
    {
        // With no forwarder nothing is polled, so a pending reading and response code stay for a
        // later flush.
        if (forwarder != null)
        {
            AccelerometerData adata = pollAccelerometer();
            if (adata != null)
            {
                forwarder.forwardAccelerometerUpdate(AccelerometerData.getAccelX(adata),
                        AccelerometerData.getAccelY(adata), AccelerometerData.getAccelZ(adata));
            }
            int rcode = pollAskForReviewResponse();
            // Only codes of zero or more are forwarded; -1 means nothing is pending, so a negative
            // code passed to putAskForReviewResponse is never forwarded.
            if (rcode >= 0)
            {
                forwarder.forwardAskForReviewResponse(rcode);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Nothing to do.
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
        {
            int orientation = mDisplay.getRotation();
            synchronized (mAccelerometerMonitor) {
                // Reuses the pending object until flush takes it, so only the newest reading is
                // delivered.
                if (mAccelerometerData == null) {
                    mAccelerometerData = new AccelerometerData();
                }
                float x;
                float y;
                float z;
                // Remaps the sensor axes to the screen's orientation; for example at ROTATION_90,
                // raw values (0, 9.81, 0) give x = -9.81 and y = 0.
                switch (orientation) {
                    case Surface.ROTATION_90:
                        x = -event.values[1];
                        y = event.values[0];
                        z = event.values[2];
                        AccelerometerData.setAccelX(mAccelerometerData, x);
                        AccelerometerData.setAccelY(mAccelerometerData, y);
                        AccelerometerData.setAccelZ(mAccelerometerData, z);
                        break;
                    case Surface.ROTATION_180:
                        x = -event.values[0];
                        y = -event.values[1];
                        z = event.values[2];
                        AccelerometerData.setAccelX(mAccelerometerData, x);
                        AccelerometerData.setAccelY(mAccelerometerData, y);
                        AccelerometerData.setAccelZ(mAccelerometerData, z);
                        break;
                    case Surface.ROTATION_270:
                        x = event.values[1];
                        y = -event.values[0];
                        z = event.values[2];
                        AccelerometerData.setAccelX(mAccelerometerData, x);
                        AccelerometerData.setAccelY(mAccelerometerData, y);
                        AccelerometerData.setAccelZ(mAccelerometerData, z);
                        break;
                    case Surface.ROTATION_0:
                    default:
                        x = event.values[0];
                        y = event.values[1];
                        z = event.values[2];
                        AccelerometerData.setAccelX(mAccelerometerData, x);
                        AccelerometerData.setAccelY(mAccelerometerData, y);
                        AccelerometerData.setAccelZ(mAccelerometerData, z);
                        break;
                }
                // Negates each axis and divides it by standard gravity (9.80665). Continuing the
                // example, x = -9.81 becomes about +1.0, and a device lying flat at ROTATION_0
                // with z = 9.81 gives z of about -1.0.
                x = AccelerometerData.getAccelX(mAccelerometerData);
                AccelerometerData.setAccelX(mAccelerometerData,-x / SensorManager.GRAVITY_EARTH);
                y = AccelerometerData.getAccelY(mAccelerometerData);
                AccelerometerData.setAccelY(mAccelerometerData,-y / SensorManager.GRAVITY_EARTH);
                z = AccelerometerData.getAccelZ(mAccelerometerData);
                AccelerometerData.setAccelZ(mAccelerometerData,-z / SensorManager.GRAVITY_EARTH);
            }
        }
    }

    public synchronized void putAskForReviewResponse(int responseCode)
    {
        mAskForReviewResponseCode = responseCode;
    }

    public void setMultiTouchEnabled(boolean newValue)
    {
        // The check and the change run later on the thread of Lifecycle.gHandler, not during this
        // call.
        Lifecycle.gHandler.post(() ->
        {
            if (mEnableMultiTouch != newValue)
            {
                if (!newValue)
                {
                    boolean forwarderClearedCount = false;
                    double now = 0.0;
                    for (int i = 0; i < mTouchArray.size(); i++)
                    {
                        int pointerId = mTouchArray.keyAt(i);
                        TouchSummary touch = mTouchArray.valueAt(i);
                        // Disabling closes every reporting touch except pointer id 0 with an up
                        // event. Reporting is then cleared, so the real up or move for that finger
                        // is ignored, while its entry stays in mTouchArray until that up.
                        if ((pointerId != 0) && touch.Reporting)
                        {
                            if (!forwarderClearedCount)
                            {
                                // The current time is read once and used for every closed touch;
                                // uptimeMillis uses the same clock as MotionEvent event times, and
                                // it is converted to seconds the same way.
                                now = SystemClock.uptimeMillis() / 1000.0;
                                forwarderClearedCount = true;
                                if (forwarder != null) forwarder.forwardClearTouchCount();
                            }
                            touch.time = now;
                            inputTouch(pointerId, 1, touch);
                            touch.Reporting = false;
                        }
                    }
                }
                mEnableMultiTouch = newValue;
            }
        });
    }
}
