package com.welletec.android.library.audiostub;

import com.welletec.android.library.audiostub.ResourceManager.TaskReference;

/*
 * RetentionMonitor
 * 
 * Provides a debounced approach to checking the holding of ResourceHolder references in
 * order to minmise false negative / positive changes to readiness.
 */
public class RetentionMonitor {
	
	final ResourceManager mManager;
	final Readiness mReadiness;
	
	public String mTag = "RetentionMonitor";

	private int mRMDelay;
	private int mRMAttempts;
	
	private volatile int mRetainedCount;
	
	public final ResourceHolder[] mHolders;
	
	public volatile boolean mShutdown;
	
	private TaskReference mTaskRef;
	
	/**
	 * Slots start empty; every slot must be filled before start(), since each pass dereferences
	 * every holder.
	 */
	public RetentionMonitor(ResourceManager manager, Readiness readiness, int numMonitoredHolders) {
		mManager = manager;
		mReadiness = readiness;
		mHolders = new ResourceHolder[numMonitoredHolders];
	}
	
	public void cancel() {
		if (mTaskRef != null) {
			mTaskRef.cancel();
			mTaskRef = null;
		}		
	}
	
	public void onActivityPauseResume() {
		// After onRemoval the drop task keeps running and pause or resume no longer restart it.
		if (!mShutdown) {
			cancel();
			start();
		}		
	}		
	
	public void onRemoval() {
		// Insertion is handled by start().
		mShutdown = true;
		cancel();
		start();
	}
	
	/**
	 * Resets counters, clears readiness and registers a new task; callers cancel the previous task
	 * first so two never run together.
	 */
	public void start() {
		
		mRMAttempts = 0;
		mRMDelay = 0;
		mReadiness.clearReady();
		
		mTaskRef = mManager.createPeriodicTask((TaskReference task) -> {

            // Drops while shut down or paused, grabs otherwise. At 20 ms per period, a delay of 25
            // waits about 500 ms.
            if (mShutdown || !mManager.mActivityResumed) {

                mRMAttempts = 0;
                if (mRMDelay > 0) {
                    mRMDelay--;
                } else {
                    // Try to release resources...
                    for (ResourceHolder held : mHolders) {
                        // compareAndSet moves a holder out of state 32 only once, so it cannot be
                        // dropped twice.
                        if (held.mState.compareAndSet(32, 80)) {
                            if (held.drop()) {
                                mRetainedCount--;
                            }
                        }
                    }
                    // Ends without readiness; onCleanedUp follows only when shut down.
                    if (mRetainedCount==0) {
                        end(task, false);
                    } else {
                        mRMDelay = 25; // Wait a number of periods before trying to drop the rest...
                    }
                }

            } else {

                if (mRMDelay > 0) {

                    mRMDelay--;

                } else {

                    // Try to get resources...
                    for (ResourceHolder held : mHolders) {
                        // Only holders in the initial state are grabbed...
                        if (held.mState.get()==0) {
                            // Move the holder out of the initial state, even if the grab fails...
                            held.mState.set(16);
                            // A success resets the failure run; five failures in a row end the
                            // task unready.
                            if (held.grab()) {
                                mRMAttempts = 0;
                                mRetainedCount++;
                            } else {
                                mRMAttempts++;
                                if (mRMAttempts >= 5) {
                                    mManager.failureToObtainAudioResource();
                                    end(task, false);
                                    break;
                                } else {
                                    // Wait a number of periods before trying again...
                                    mRMDelay = 25;
                                }
                            }
                        }
                    }
                }

                // Ready only once every holder is retained.
                if (mRetainedCount == mHolders.length) {
                    end(task, true);
                }
            }
        });
	}
	
	/**
	 * Ready posts setReady; otherwise onCleanedUp only when shut down with nothing retained, else
	 * no callback.
	 */
	private void end(TaskReference task, boolean ready) {
		Runnable onEnd;
		if (ready) {
			onEnd = () ->  mReadiness.setReady();
		} else if (mShutdown && mRetainedCount == 0) {
			onEnd = () -> mReadiness.onCleanedUp();
		} else {
			onEnd = null;
		}
        task.end(onEnd);
	}

}
