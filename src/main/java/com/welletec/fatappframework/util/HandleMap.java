package com.welletec.fatappframework.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps non-zero int handles to objects, so that native code can refer to them. 0 is never a
 * handle, so callers can use it for "none".
 */
public class HandleMap<T> {

    private final HashMap<Integer, T> mObjects = new HashMap<Integer, T>();
    private int mLastHandle = 0;

    /**
     * Returns a handle not in use, counting up from 1 and wrapping past 0.
     */
    public synchronized int assign_handle(T object) {
        do {
            ++mLastHandle;
        } while (mLastHandle == 0 || mObjects.containsKey(mLastHandle));
        mObjects.put(mLastHandle, object);
        return mLastHandle;
    }

    /**
     * null if the handle is not in use.
     */
    public synchronized T get(int handle) {
        return mObjects.get(handle);
    }

    public synchronized void release_handle(int handle) {
        mObjects.remove(handle);
    }

    /**
     * A copy, so handles may be released while the caller walks it.
     */
    public synchronized List<T> values() {
        return new ArrayList<T>(mObjects.values());
    }
}
