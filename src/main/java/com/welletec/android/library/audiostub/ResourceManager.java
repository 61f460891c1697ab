package com.welletec.android.library.audiostub;

import com.welletec.android.library.AudioResourceWarning;
import com.welletec.android.library.FatApp;
import com.welletec.android.library.androidmedia.MediaPlayerPoolWrapper;
import com.welletec.android.library.androidmedia.SilenceTrack;
import com.welletec.android.library.androidmedia.SoundPoolSubstitute;
import com.welletec.android.library.opensl.OpenSLMusicPool;
import com.welletec.android.library.opensl.OpenSLSoundPool;
import com.welletec.fatapptrunk.Lifecycle;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages audio resources, keeps track of useable instances, and coordinates responses to
 * activity / audio pauses and resumes.
 */
public class ResourceManager {
	
	/**
	 * Period in milliseconds passed to wait between task passes.
	 */
	static final int g_TaskInterval = 20;
	
	public static boolean gEnableOpenSLSound = true;
	public static boolean gEnableOpenSLMusic = false;
	public static boolean gEnableOpenSLDecompressedMusic = false;
	public static boolean gEnableOpenSLMusicQueue = false;
	
	public IMusicPool allocatePlayerPool(MusicPoolInitialiser initialiser) {
		IMusicPool pool;
		if (gEnableOpenSLMusic) {
			pool = new OpenSLMusicPool(initialiser.mLimits, gEnableOpenSLDecompressedMusic);
		} else {
			pool = new MediaPlayerPoolWrapper(initialiser.mLimits);
		}
		return pool;
	}
	
	public ISoundPool allocateSoundPool(SoundPoolInitialiser initialiser) {
		ISoundPool pool;
		if (gEnableOpenSLSound) {
			pool = new OpenSLSoundPool(initialiser.mLimits, initialiser.mFormat);
		} else {
			pool = new SoundPoolSubstitute(initialiser.mLimits, initialiser.mFormat);
		}
		return pool;
	}
	
	public void audioResourceFinished(AudioResource resource) {
		// Only queued here; Update() applies it after any insertions and removals taken from the
		// same drain.
		RequestQueue.getRequests(mResourceQueue).add(new Request(REQUEST_RELEASE, resource));
		FatApp.gMainThreadHandler.postAudioProcessUpdate();
	}
	
	/**
	 * A Runnable that must be handled by TaskReference.
	 *
	 * By allowing runTask() to be wrapped methods can be used to suppress and
	 * restart the repeated calls in an orderly fashion.
	 */
	public interface TaskRunnable {
		/**
		 * Task execution routine. The TaskReference must be used by the TaskRunnable
		 * to call end() when the task naturally finishes.
		 * @param task the TaskReference that invoked run.
		 */
		public void run(TaskReference task);
	}
	
	/**
	 * Reference to periodic task.
	 */
	public static class TaskReference {
		
		private final TaskRunnable mTask;
		private boolean mOngoing;
		private boolean mCancelled;
		
		static boolean isOngoing(TaskReference task) {
			return task.mOngoing;
		}
		
		/**
		 * Construct a task that will make use of the given TaskRunnable.
		 * @param task the work to run periodically.
		 */
		public TaskReference(TaskRunnable task){
			mTask = task;
			mOngoing = true;
		}
		
		/**
		 * Stops the task and suppresses any end callback not yet run.
		 */
		public synchronized void cancel() {
			mCancelled = true;
			mOngoing = false;
		}
		
		/**
		 * Must be invoked by the TaskRunnable to safely tear down the task.
		 * @param onEnd a Runnable to be called on completion, or null if not required.
		 */
		public void end(final Runnable onEnd) {
			// Called from inside runTask, so the current pass is the last run even though the
			// reference stays listed until the next sweep.
			mOngoing = false;
			if (onEnd != null) {
				// Run onEnd on the lifecycle thread, unless cancelled in the meantime
				Lifecycle.gHandler.post(() -> {
                    // Sharing the lock with cancel() means a cancel made after posting, but before
                    // this runs, still suppresses onEnd.
                    synchronized (TaskReference.this) {
                        if (!mCancelled) {
                            onEnd.run();
                        }
                    }
                });
			}
		}
		
		/**
		 * Holds the reference's lock so cancel() cannot interleave with a run; a cancelled or
		 * ended task is skipped.
		 */
		synchronized protected void runTask() {
			if (mOngoing) {
				mTask.run(this);
			}
		}
		
	}

	public boolean mActivityResumed; 
	public boolean mAudioResumed;
	
	private boolean mNotifiedReadiness;
	private int mSilenceRequestCount;
	private SilenceTrack mSilenceTrack;
	private boolean mUnreportedResourceFailure;

	private final TaskWorker mTaskWorker = new TaskWorker();
	
	/**
	 * Single thread that runs every live task about every g_TaskInterval ms and waits without a
	 * timeout while none are registered.
	 */
	private class TaskWorker implements Runnable {

		private AtomicInteger mTaskCount = new AtomicInteger(0);
		private ArrayList<TaskReference> mList = new ArrayList<>(8);
		private ConcurrentLinkedQueue<TaskReference> mInsertionQueue = new ConcurrentLinkedQueue<>();
		private Thread mThread;
		
		public TaskReference insert(TaskRunnable task) {
			TaskReference taskref = new TaskReference(task);
			mInsertionQueue.add(taskref);
			// The count rises only after the queue add, and only the 0 to 1 step interrupts,
			// waking a wait with no timeout.
			int pre = mTaskCount.getAndIncrement();
			if (pre == 0 && mThread != null) {
				mThread.interrupt();
			}
			return taskref;
		}
		
		@Override
		public void run() {
			
			synchronized(this) {
				while (true) {
					// Remove dead tasks...
					for (int i = mList.size()-1; i>=0; --i) {
						if (!TaskReference.isOngoing(mList.get(i))) {
							// The count includes still-queued tasks, so it only drops when a dead
							// task leaves the list.
							mTaskCount.getAndDecrement();
							mList.remove(i);
						}
					}
					// Remove from queue and add to list...
					while (true) {
						TaskReference task = mInsertionQueue.poll();
						if (task == null) break;
						mList.add(task);
					}
					// Iterate...
					for (TaskReference task : mList) {
						task.runTask();
					}
					
					// Clears any interrupt from insert() during this pass so the wait below does
					// not return at once; the count check still sees new tasks.
					Thread.interrupted();

					// Sleep if there are no tasks required...
					try {
						// We can safely check mTaskCount because items are inserted before
						// mTaskCount is incremented... if changes between loading mTaskCount 
						// and executing wait, an interrupt will be sent by insert().
						if (mTaskCount.get()==0) { 
							this.wait();
						} else {
							this.wait(g_TaskInterval);
						}
					} catch (InterruptedException ex) {
					}
				}
			}
		}

		public void start() {
			// Starts the thread once; tasks inserted before this are picked up on its first pass.
			if (mThread == null) {
				mThread = new Thread(this);
				mThread.start();
			}
		}
		
	}
	
	public TaskReference createPeriodicTask(TaskRunnable task) {
		return mTaskWorker.insert(task);
	}

	/**
	 * Request kinds; Update() applies them as insertions, then removals, then releases.
	 */
	private static final int REQUEST_INSERTION = 0;
	private static final int REQUEST_REMOVAL = 1;
	private static final int REQUEST_RELEASE = 2;

	private static class Request {
		final int mType;
		final AudioResource mRes;
		Request(int type, AudioResource resource) {
			mType = type;
			mRes = resource;
		}
	}
	
	private class RequestQueue {
		
		private ArrayList<AudioResource> mRemoved;
		
		private ConcurrentLinkedQueue<Request> mRequests = new ConcurrentLinkedQueue<>();
		
		private ArrayList<AudioResource> mToInsert = new ArrayList<AudioResource>(4);
		private ArrayList<AudioResource> mToRemove = new ArrayList<>(4);
		private ArrayList<AudioResource> mToRelease = new ArrayList<>(4);

		private ArrayList<AudioResource> mInserted = new ArrayList<>(4);
		
		static ConcurrentLinkedQueue getRequests(RequestQueue requestQueue) {
			return requestQueue.mRequests;
		}
		
		static ArrayList<AudioResource> getInserted(RequestQueue requestQueue) {
			return requestQueue.mInserted;
		}
		
		/**
		 * Drains every queued request first; a removal that matches a still-pending insertion
		 * cancels it, so that resource gets no callbacks at all.
		 */
		public void Update() {
			Request req;
			
			for (;;) {
				req = mRequests.poll();
				if (req==null) break;
				switch (req.mType) {
				case REQUEST_INSERTION:
					mToInsert.add(req.mRes);
					break;
				case REQUEST_REMOVAL:
					if (!mToInsert.remove(req.mRes)) {
						// Not added, present in mInserted
						mToRemove.add(req.mRes);
					}
					break;
				case REQUEST_RELEASE:
					mToRelease.add(req.mRes);
					break;
				}
			}

			// Process insertions...
			for (AudioResource res : mToInsert) {
				res.onInsertion();
				// Initialise for resumed state...
				if (mActivityResumed) res.onActivityResume();
				// Brings a new resource up to the current state, matching the resumes already
				// given to inserted resources.
				if (mAudioResumed) res.onAudioResume();
				mInserted.add(res);
			}
			mToInsert.clear();
			// Process removals...
			for (AudioResource res : mToRemove) {
				// Leaves the broadcast list first, gets pauses matching the current state in
				// reverse order, then onRemoval.
				mInserted.remove(res);
				// Prepare for removal...
				if (mAudioResumed) res.onAudioPause();
				if (mActivityResumed) res.onActivityPause();
				res.onRemoval();
			}
			mToRemove.clear();

			// Releases run last, so a resource removed and released in one update sees onRemoval
			// before onRelease.
			for (AudioResource res : mToRelease) {
				res.onRelease();
			}
			mToRelease.clear();
		}
	}
	
	private final RequestQueue mResourceQueue = new RequestQueue();
	
	public void newSilenceRequest() {
		// Reference count: the first request creates the track and the matching last delete
		// releases it, so calls must pair up.
		if (mSilenceRequestCount++==0) mSilenceTrack = new SilenceTrack(this);
	}
	
	public void deleteSilenceRequest() {
		if (--mSilenceRequestCount==0) {;
			mSilenceTrack.release();
			mSilenceTrack = null;
		}		
	}

	public void start() {
		mTaskWorker.start();
		// Each failure reported to the app state shows the warning once.
		FatApp.gMainThreadHandler.post(() -> FatApp.gMainThreadHandler.addAppStateTask(() -> {
			if (FatApp.gAppState.mAudioResourceFailure) {
				FatApp.gAppState.mAudioResourceFailure = false;
				AudioResourceWarning.presentDialog();
			}
		}));
		FatApp.gMainThreadHandler.postAudioReadinessUpdate();
	}
	
	public void requestInsertion(AudioResource resource) {
		RequestQueue.getRequests(mResourceQueue).add(new Request(REQUEST_INSERTION, resource));
		FatApp.gMainThreadHandler.postAudioProcessUpdate();
	}
	
	public void requestRemoval(AudioResource resource) {
		RequestQueue.getRequests(mResourceQueue).add(new Request(REQUEST_REMOVAL, resource));
		FatApp.gMainThreadHandler.postAudioProcessUpdate();
	}
	
	public void failureToObtainAudioResource() {
		// Marks the failure for the readiness check to report; the unready count is unchanged.
		mUnreportedResourceFailure = true;
		FatApp.gMainThreadHandler.postAudioReadinessUpdate();
	}
	
	private AtomicInteger mUnreadyCount = new AtomicInteger(0);
	
	public void decrementReadiness() {
		// Raises the unready count; only the 0 to 1 step posts an update.
		if (mUnreadyCount.getAndIncrement()==0) FatApp.gMainThreadHandler.postAudioReadinessUpdate();		
	}
	
	public void incrementReadiness() {
		// Only the 1 to 0 step posts an update.
		if (mUnreadyCount.decrementAndGet()==0) FatApp.gMainThreadHandler.postAudioReadinessUpdate();			
	}
	
	public void onActivityResume() {
		// Flag is set before notifying, so tasks restarted by the resources read the new state
		// through mActivityResumed.
		mActivityResumed = true;
		for (AudioResource res : RequestQueue.getInserted(mResourceQueue)) {
			res.onActivityResume(); 
		}
	}
	
	public void onActivityPause() {
		mActivityResumed = false;
		for (AudioResource res : RequestQueue.getInserted(mResourceQueue)) {
			res.onActivityPause(); 
		}
	}
	
	public void onAudioResume() {
		mAudioResumed = true;
		for (AudioResource res : RequestQueue.getInserted(mResourceQueue)) {
			res.onAudioResume();
		}
	}
	
	public void onAudioPause() {
		mAudioResumed = false;
		for (AudioResource res : RequestQueue.getInserted(mResourceQueue)) {
			res.onAudioPause(); 
		}
		FatApp.gAppState.mAudioResourceFailure = false;
	}
	
	public void performProcessUpdate() {
		mResourceQueue.Update();
	}

	public void performReadinessUpdate() {
		// State is posted only on change: after the count returns to 0 from 2, true is posted
		// once.
		boolean readiness = (mUnreadyCount.get()==0);
		if (mNotifiedReadiness != readiness) {
			FatApp.gAppState.mAudioReady = readiness;
			FatApp.gMainThreadHandler.postStateUpdate();
			mNotifiedReadiness = readiness;
		}
		if (mUnreportedResourceFailure) {
			FatApp.gAppState.mAudioResourceFailure = true;
			FatApp.gMainThreadHandler.postStateUpdate();
			mUnreportedResourceFailure = false;
		}
	}
	
}
