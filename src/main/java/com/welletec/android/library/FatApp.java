/*
 * Static hub between the Android host and the native game library: it holds global singletons,
 * start-up logic and @Keep methods for cache files, haptics, language, proxy, sharing and consent.
 * mainThreadInitialise builds the handler and services, runs the early stage on the calling
 * thread, and hands the client stage, which ends with oneTimeInit binding the native code, to
 * FatAppGameThread.start. It passes the late stage to runOnMainThreadWhenInitialised. The main and
 * game threads meet through a three-state readiness interlock guarded by one monitor. Task lists
 * let other code hook per-frame, state, audio and render-thread work.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Vibrator;

import androidx.annotation.Keep;

import com.welletec.android.library.audiostub.ResourceManager;
import com.welletec.android.library.opensl.BufferingMusicQueuePlayer;
import com.welletec.asqb17.R;
import com.welletec.fatappframework.FatAppAlerts;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.FrameworkGlue;
import com.welletec.fatappframework.FrameworkOneTimeInit;
import com.welletec.fatappframework.InputQueue;
import com.welletec.fatappframework.ResourceAccess;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.OneTimeInit;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FatApp
{
	private FatApp() {}
	/**
	 * States of gActivityReadyInterlock: mainThreadActivityReady sets READY_SIGNAL, the
	 * game-thread callback answers with READY_ACKNOWLEDGE, and the exit callback resets it to
	 * NOT_READY.
	 */
	static final int ACTIVITY_NOT_READY = 0;
	static final int ACTIVITY_READY_SIGNAL = 1;
	static final int ACTIVITY_READY_ACKNOWLEDGE = 2;

	public static AppState gAppState = null;
	public static ResourceManager gAudioManager = null;
	public static BillingBridge gBillingBridge = null;
	public static MainThreadHandler gMainThreadHandler = null;
	public static ResourceAccess gResourceAccess = null;
    public static AudioFocus gAudioFocus = new AudioFocus();

	/**
	 * Set in oneTimeInit; before that it is null, and new File(null, name) treats name as a path
	 * on its own.
	 */
	public static File gCacheDir = null;

	static String gProductName = null;
	/**
	 * Passed to bindNativeCode; nothing here changes it from 0.
	 */
	static int gCapabilityInt = 0;

	// Activity readiness interlock
	static final Object gActivityReadinessInterlockMonitor = new Object();
	static int gActivityReadyInterlock = ACTIVITY_NOT_READY;

	// Set when a blacklisted process has been detected
	static boolean gBlacklistedProcessDetected = false;

	// Haptic feedback vibration service
	static Vibrator gVibratorService = null;
	static boolean gHapticCanVibrate = false;	// Device actually has a vibrator
	/**
	 * Codes for triggerHapticFeedback; any other value does nothing.
	 */
	static final int HAPTIC_SELECTION = 0;
	static final int HAPTIC_IMPACT_LIGHT = 1;
	static final int HAPTIC_IMPACT_MEDIUM = 2;
	static final int HAPTIC_IMPACT_HEAVY = 3;
	static final int HAPTIC_NOTIFY_SUCCESS = 4;
	static final int HAPTIC_NOTIFY_WARNING = 5;
	static final int HAPTIC_NOTIFY_FAILURE = 6;

    // Globally track the "Game has requested audio focus" state
    static boolean gGameRequestedAudioFocus = false;

	public static class MainThreadHandler
	{
		private final UpdateRunnable mFrameUpdate;
		private final UpdateRunnable mStateUpdate;
		private final UpdateRunnable mAudioProcessUpdate;
		private final UpdateRunnable mAudioReadinessUpdate;

		/**
		 * Coalesces repeated posts, so at most one instance waits on Lifecycle.gHandler at a time.
		 * For example, three postFrameUpdate calls before the handler runs give one update.
		 */
		private static abstract class UpdateRunnable implements Runnable {
			private final AtomicBoolean mUpdate = new AtomicBoolean();

			public void post() {
				if(mUpdate.compareAndSet(false, true)) {
					// No update queued, so submit one
					Lifecycle.gHandler.post(this);
				}
			}

			@Override
			public void run() {
				// Clear the flag BEFORE calling the update - prevents missing
				// events if another thread posts an update at the wrong time
				mUpdate.set(false);

				this.update();
			}

			public abstract void update();
		}

		public MainThreadHandler()
		{
			mFrameUpdate = new UpdateRunnable() {
				@Override
				public void update() {
                    // The native frame update runs first, then each audio resource task in the
                    // order added; tasks must not add to or remove from that list while it is
                    // being iterated.
                    Gateway.mainThreadUpdate();

                    for(Runnable task : (ArrayList<Runnable>) FatApp.getAudioResourceUpdateTaskList()) {
                        task.run();
                    }
				}
			};

			mStateUpdate = new UpdateRunnable() {
				@Override
				public void update() {
					for(Runnable task : (ArrayList<Runnable>) FatApp.getAppStateTaskList()) {
						task.run();
					}
				}
			};

			mAudioProcessUpdate = new UpdateRunnable() {
				@Override
				public void update() {
					// Relies on gAudioManager, which oneTimeInit creates, so these two updates
					// must not be posted before that.
					gAudioManager.performProcessUpdate();
				}
			};

			mAudioReadinessUpdate = new UpdateRunnable() {
				@Override
				public void update() {
					gAudioManager.performReadinessUpdate();
				}
			};
		}

		/**
		 * Unlike the render list, the state and audio lists take no lock, so add and remove only
		 * stay consistent with the updates when called on the Lifecycle.gHandler thread, where
		 * those updates run.
		 */
		public void addAppStateTask(Runnable task) {
			FatApp.getAppStateTaskList().add(task);
		}

		public void addAudioResourceUpdateTask(Runnable task) {
			FatApp.getAudioResourceUpdateTaskList().add(task);
		}

		public void addPreRenderTask(Runnable task) {
			// Takes the same lock FlushRenderThreadQueue holds while iterating, so a change never
			// lands mid-flush from another thread.
			synchronized (FatApp.getRenderThreadTaskList()) {
				FatApp.getRenderThreadTaskList().add(task);
			}
		}

		/**
		 * Plain posts, not coalesced: each call queues the task again.
		 */
		public void post(Runnable task) {
			Lifecycle.gHandler.post(task);
		}

		public void postAudioProcessUpdate() { mAudioProcessUpdate.post(); }

		public void postAudioReadinessUpdate() { mAudioReadinessUpdate.post(); }

		public void postDelayed(Runnable task, long delay) {
			Lifecycle.gHandler.postDelayed(task, delay);
		}

		public void postFrameUpdate() {
			mFrameUpdate.post();
		}

		public void postStateUpdate() {
			mStateUpdate.post();
		}

		public void removeAppStateTask(Runnable task) {
			FatApp.getAppStateTaskList().remove(task);
		}

		public void removeAudioResourceUpdateTask(Runnable task) {
			FatApp.getAudioResourceUpdateTaskList().remove(task);
		}

		public void removePreRenderTask(Runnable task) {
			synchronized (FatApp.getRenderThreadTaskList()) {
				FatApp.getRenderThreadTaskList().remove(task);
			}
		}
	}

	public static class AppState {
		public boolean mAudioReady = false;
		public boolean mAudioResourceFailure = false;
		// NB set this per frame if something is drawn ...
		public boolean mFrameDrawn = false;
	}

	/**
	 * One-shot tasks go in this lock-free queue and run once; gRenderThreadTaskList holds tasks
	 * that run on every flush until removed.
	 */
	public static final ConcurrentLinkedQueue<Runnable> gRenderThreadQueue = new ConcurrentLinkedQueue<Runnable>();
	private static final ArrayList<Runnable> gRenderThreadTaskList = new ArrayList<Runnable>();
	private static final ArrayList<Runnable> gAudioResourceUpdateTaskList = new ArrayList<Runnable>();
	private static final ArrayList<Runnable> gAppStateTaskList = new ArrayList<Runnable>();

    /**
     * Drains the queue with poll until empty, so tasks enqueued during the drain also run in this
     * flush. It then runs each persistent task under the list lock. A persistent task must not
     * call addPreRenderTask or removePreRenderTask, because the lock is reentrant and the list
     * would change during iteration.
     */
    public static void FlushRenderThreadQueue() {
        // Process queued runnables
        for(;;) {
            Runnable r = gRenderThreadQueue.poll();
            if(r == null) break;
            r.run();
        }

        // Process persistent runnables
        synchronized (gRenderThreadTaskList) {
            for(Runnable task : gRenderThreadTaskList) {
                task.run();
            }
        }
    }

    // Friendly FatApp cache interface for using simple file based caching easily from native libraries
    @Keep
    public static boolean HaveCacheFile(String name)
	{
		File path = new File(gCacheDir, name);
		// A directory of that name counts as absent.
		return (path.exists() && path.isFile());
	}

	@Keep
    public static byte[] ReadCacheFile(String name)
	{
		File path = new File(gCacheDir, name);
		// Returns null for a missing file, a directory, an unreadable file or an IOException.
		if(!path.exists() || !path.isFile() || !path.canRead()) return null;

		try (FileInputStream fstream = new FileInputStream(path)) {
            byte[] data = new byte[(int) path.length()];
            fstream.read(data);
            return data;
        } catch (IOException e) {
		    e.printStackTrace();
		    return null;
        }
	}

	@Keep
    public static void RemoveCacheFile(String name)
	{
		File file = new File(gCacheDir, name);
		if(file.exists()) {
            file.delete();
        }
	}

	@Keep
	public static void SetMultiTouchEnabled(boolean enabled) {
		FatAppProcess.getInstance().mInputQueue.setMultiTouchEnabled(enabled);
	}

	@Keep
    public static void WriteCacheFile(String name, byte[] data)
	{
		File file = new File(gCacheDir, name);
		// An existing file is overwritten only if it is a regular writable file, and
		// FileOutputStream truncates it first. An existing directory or read-only file is left as
		// is, and nothing is written.
		if(file.exists() && !(file.isFile() && file.canWrite())) return;

		try (FileOutputStream fstream = new FileOutputStream(file)) {
            fstream.write(data);
        } catch (IOException e) {
		    e.printStackTrace();
        }
	}

    /**
     * Returns false when binding fails; oneTimeInit turns that into a RuntimeException.
     */
    private static native boolean bindNativeCode(int capabilityInt, int buildVersionSDK,
			String buildModelName, String buildProductName, String timeZoneName,
			String countryIso2, String customBuildStamp,
			Object resourceAccess, Object billingBridgeProxy,
			Class<?> videoPlayerClass);

	@Keep
	public static boolean canUseHapticFeedback() { return gHapticCanVibrate; }

	/**
	 * Returns true on the first running process whose name starts with the prefix, and false when
	 * the service, the list or a match is missing.
	 */
	static boolean checkForBlacklistedProcesses(Context context)
	{
		ActivityManager mgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(mgr != null) {
			List<ActivityManager.RunningAppProcessInfo> processes = mgr.getRunningAppProcesses();
			if(processes != null) {
				for(int i = 0; i < processes.size(); ++i) {
					// This process name is not fully qualified
					if(processes.get(i).processName.startsWith("idv.aqua.bulldog")) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * These return the raw lists; MainThreadHandler casts them back to ArrayList<Runnable>.
	 */
	static ArrayList getAppStateTaskList() {
		return FatApp.gAppStateTaskList;
	}

	static ArrayList getAudioResourceUpdateTaskList() {
		return FatApp.gAudioResourceUpdateTaskList;
	}

	static ArrayList getRenderThreadTaskList() {
		return FatApp.gRenderThreadTaskList;
	}

	@Keep
	public static boolean getConsentGDPRApplies() {
		MainActivity activity = Gateway.getActivity();
		// Assumes Gateway.getActivity returns a live activity.
		return activity.consentPreferencesRequired();
	}

	@Keep
	public static String getCurrentLanguage() {
		// Uses the first locale's toString, so region and script follow underscores. For example,
		// zh_CN gives "_CN" and then zh-Hans, zh_TW_#Hant gives zh-Hant, and zh_HK or bare zh
		// gives zh-Hant. Likewise pt_PT gives pt-PT and pt_BR gives pt. Other languages return
		// unchanged, such as en_US.
		String language_code = Lifecycle.gApplicationContext.getResources().getConfiguration().getLocales().get(0).toString();
		if(language_code.startsWith("zh")) {
			String internal_code = language_code.substring(2);
			if(internal_code.contains("Hans") || (!internal_code.contains("Hant") && (internal_code.contains("CN") || internal_code.contains("SG")))) {
				return "zh-Hans";
			}
			else {
				return "zh-Hant";
			}
		}
		if(language_code.startsWith("pt")) {
			String internal_code = language_code.substring(2);
			return internal_code.contains("PT") ? "pt-PT" : "pt";
		}
		return language_code;
	}

	@Keep
	private static Object[] getHTTPProxy() {
		Object[] rv = new Object[2];
		rv[0] = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");

		try {
			// A missing port property also lands here, since Integer.valueOf(null) throws
			// NumberFormatException; with no proxy set, the result is [null, null].
			rv[1] = Integer.valueOf(port);
		}
		catch(NumberFormatException e) {
			rv[1] = null;
		}

		return rv;
	}

	@Keep
	public static Object getMusicInterfaceClass() {
		return MusicInterface.class;
	}

	@Keep
	public static Object getMusicPlayerClass() {
		return MusicPlayer.class;
	}

	@Keep
	public static Object getMusicQueuePlayerClass() {

		if(ResourceManager.gEnableOpenSLMusicQueue) {
			return BufferingMusicQueuePlayer.class;
		}

		return MusicQueuePlayer.class;
	}

	@Keep
	public static String getNativeTimeZone()
	{
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}

	@Keep
	public static Object getSoundInterfaceClass() {
		return SoundInterface.class;
	}

	@Keep
	public static boolean isPrivacyComplete() { return gPrivacyComplete; }

	private static void postWithDelay(Runnable task1, final Runnable task2)
	{
		Lifecycle.gHandler.post(task1);

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Lifecycle.gHandler.post(task2);
	}

    /**
     * Blocks the calling thread until the game thread acknowledges. The signal is stored in the
     * variable, so if the game thread is not waiting yet it still sees READY_SIGNAL when it gets
     * there.
     */
    public static void mainThreadActivityReady() {
        // Signal the waiting thread that the activity is ready, then wait for
        // its acknowledgement
        synchronized(gActivityReadinessInterlockMonitor) {
            gActivityReadyInterlock = ACTIVITY_READY_SIGNAL;
            gActivityReadinessInterlockMonitor.notify();
            // Loops because wait can wake early and a notify may target the other state change.
            while(gActivityReadyInterlock != ACTIVITY_READY_ACKNOWLEDGE)  {
                try {
                    gActivityReadinessInterlockMonitor.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	public static void mainThreadInitialise(Runnable preInit, final Runnable postInit)
	{
		// Only the first call does anything; later calls return at once.
		if(gMainThreadHandler != null) return;

		Activity activity = Lifecycle.gActivity;

		gMainThreadHandler = new MainThreadHandler();
		gResourceAccess = new ResourceAccess(Lifecycle.gApplicationContext);

		gVibratorService = ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
		gHapticCanVibrate = (gVibratorService != null) && gVibratorService.hasVibrator();

		gBillingBridge = new BillingBridge();

		// Tasks in each stage run in the order added; mainThreadEarlyInit runs right here,
		// clientInit goes to FatAppGameThread.start, and clientLateInit goes to
		// runOnMainThreadWhenInitialised.
		OneTimeInitStage mainThreadEarlyInit = new OneTimeInitStage();
		OneTimeInitStage clientInit = new OneTimeInitStage();
		OneTimeInitStage clientLateInit = new OneTimeInitStage();

		clientLateInit.addTask(new Runnable() {
			@Override
			public void run() {
				// The audio manager exists once initialisation is done: pause and resume reach it
				// and the native code from here on.
				Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
					@Override
					public void onPause() {
						Gateway.mainThreadPauseResume(true);
						gAudioManager.onActivityPause();
					}

					@Override
					public void onResume() {
						Gateway.mainThreadPauseResume(false);
						gAudioManager.onActivityResume();
					}
				});

				// Accelerometer updates and touch-count clears are dropped; only review responses
				// and touch events reach Gateway.
				FatAppProcess.getInstance().mInputQueue.forwarder = new InputQueue.Forwarder() {
					@Override
					public void forwardAccelerometerUpdate(float x, float y, float z) {

					}

					@Override
					public void forwardAskForReviewResponse(int responseCode) {
						Gateway.inputResponseToAskForReview(responseCode);
					}

					@Override
					public void forwardTouchEvent(double timestamp, int touchId, int eventCode, float x, float y, float prevX, float prevY) {
						Gateway.inputTouchEvent(timestamp, touchId, eventCode, x, y, prevX, prevY);
					}

					@Override
					public void forwardClearTouchCount() {

					}
				};
			}
		});

		FrameworkGlue.gInstance.addInitialisationTasks(new FrameworkOneTimeInit(
				Lifecycle.gApplicationContext.getString(R.string.app_name),
				mainThreadEarlyInit,
				clientInit,
				clientLateInit
		));

		// Stage 1 initialisation
		mainThreadEarlyInit.run();

		// Added after the stages are registered and after stage 1 has run, so oneTimeInit follows
		// any tasks already in clientInit.
		clientInit.addTask(() -> oneTimeInit(activity));

		FatAppGameThread.start(clientInit, () -> {
		    synchronized (gActivityReadinessInterlockMonitor) {
                while(gActivityReadyInterlock != ACTIVITY_READY_SIGNAL) {
                    try {
                        gActivityReadinessInterlockMonitor.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // This value releases mainThreadActivityReady from its wait.
                gActivityReadyInterlock = ACTIVITY_READY_ACKNOWLEDGE;
                gActivityReadinessInterlockMonitor.notify();
            }
        }, () -> {
		    // Exiting the game thread means we are no longer ready
            synchronized (gActivityReadinessInterlockMonitor) {
                // After exit, a later activity has to signal readiness again before another wait
                // can pass.
                gActivityReadyInterlock = ACTIVITY_NOT_READY;
            }

            Gateway.nativeActivityDestroy();
        });

		FatAppGameThread.runOnMainThreadWhenInitialised(clientLateInit);
	}

	protected static void oneTimeInit(Activity activity)
	{
		gCacheDir = activity.getCacheDir();

		gAppState = new AppState();
		gAudioManager = new ResourceManager();

		FatAppProcess process = FatAppProcess.getInstance();
		// Four config strings are read by numeric key; only gProductName is kept in a field, and
		// the others go straight to bindNativeCode.
		gProductName = process.getConfigString(16553);
		String timeZoneName = process.getConfigString(20010);
		String countryIso2 = process.getConfigString(4122);
		String customBuildStamp = process.getConfigString(17684);
		// Not stored; the registered network callback keeps a reference to it.
		new Connectivity(activity);

		gAudioManager.start();
		// A false result throws on whichever thread runs clientInit.
		if(!bindNativeCode(gCapabilityInt, Build.VERSION.SDK_INT, android.os.Build.MODEL,
				gProductName, timeZoneName, countryIso2, customBuildStamp,
				gResourceAccess, gBillingBridge.getNativeProxy(), VideoPlayer.class)) {
			throw new RuntimeException("Failed to bind native code");
		}
	}

	@Keep
    private static void requestAudioFocus(boolean requested)
	{
		// The game has requested this state
        FatApp.gMainThreadHandler.post(() -> {
        	gGameRequestedAudioFocus = requested;
        	gAudioFocus.onGameRequestedAudioFocus();
		});
	}

	/**
	 * Goes from false to true through setPrivacyComplete; nothing here resets it.
	 */
	static boolean gPrivacyComplete = false;

	@Keep
	public static void setPrivacyComplete() {
		gPrivacyComplete = true;
	}

	@Keep
	public static void showConsentPreferences() {
		MainActivity activity = Gateway.getActivity();
		activity.showConsentPreferences();
	}

	@Keep
	public static void showShareSheet(int[] screenshot_argb32, int screenshot_width, int screenshot_height, String jsonTextPreString, String jsonTextPostString) {
		try {
			// Each share overwrites the same file in the cache images directory.
			File imageDir = new File(Lifecycle.gActivity.getCacheDir(), "images");
			File imagePath = new File(imageDir, "screenshot_image.png");

			boolean attachScreenshotBitmap = false;
			// A null screenshot, or a directory that cannot be created, shares with no image and
			// raises no error.
			if(screenshot_argb32 != null) {
				if(imageDir.exists() || imageDir.mkdirs()) {
					Bitmap screenshotBitmap = Bitmap.createBitmap(screenshot_argb32, screenshot_width, screenshot_height, Bitmap.Config.ARGB_8888);
					FileOutputStream ofs = new FileOutputStream(imagePath);
					// PNG is lossless, so the quality argument of 100 has no effect.
					attachScreenshotBitmap = screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, ofs);
					ofs.close();

					// A failed compress deletes the partial file and aborts the share with an
					// exception.
					if (!attachScreenshotBitmap) {
						imagePath.delete();
						throw new RuntimeException("Bitmap.Compress failed");
					}
				}
			}

			// Both strings present are joined by one space, so "A" and "B" give "A B". Only one
			// present gives that one alone, and neither gives a null message.
			String message = null;
			if(jsonTextPreString == null) {
				if(jsonTextPostString != null) {
					message = jsonTextPostString;
				}
			}
			else if(jsonTextPostString == null) {
				message = jsonTextPreString;
			}
			else {
				message = jsonTextPreString + " " + jsonTextPostString;
			}

			FatAppAlerts.showShareSheet(message, null, attachScreenshotBitmap ? imagePath : null);
		}
		catch(Exception e) {
			// Unchecked exceptions pass through unchanged; checked ones, such as an IOException
			// from the stream, are wrapped.
			if(e instanceof RuntimeException) {
				throw (RuntimeException)e;
			}
			throw new RuntimeException(e);
		}
	}

	@Keep
    public static void triggerHapticFeedback(int code) {
    	if(!gHapticCanVibrate) return;

    	switch(code) {
			// Single values are milliseconds of vibration. In each pattern the first entry is a 0
			// ms delay, then on and off times alternate, and -1 means no repeat. For example,
			// success is 40 ms on, 50 ms off, 50 ms on.
			case HAPTIC_SELECTION: gVibratorService.vibrate(10); break;
			case HAPTIC_IMPACT_LIGHT: gVibratorService.vibrate(25); break;
			case HAPTIC_IMPACT_MEDIUM: gVibratorService.vibrate(50); break;
			case HAPTIC_IMPACT_HEAVY: gVibratorService.vibrate(80); break;
			case HAPTIC_NOTIFY_SUCCESS: gVibratorService.vibrate(new long[]{0, 40, 50, 50}, -1); break;
			case HAPTIC_NOTIFY_WARNING: gVibratorService.vibrate(new long[]{0, 50, 60, 40}, -1); break;
			case HAPTIC_NOTIFY_FAILURE: gVibratorService.vibrate(new long[]{0, 30, 30, 30, 30, 30, 30, 20}, -1); break;
			default: break;
		}
	}

	/**
	 * Runs its tasks in the order added; a task must not add to its own stage while that stage is
	 * running, as the list would change during iteration.
	 */
	private static class OneTimeInitStage implements OneTimeInit.Stage, Runnable
	{
		public List<Runnable> mList = new ArrayList<Runnable>();

		public void addTask(Runnable r)
		{
			mList.add(r);
		}

		public void run()
		{
			for(Runnable r : mList) {
				r.run();
			}
		}
	}
}
