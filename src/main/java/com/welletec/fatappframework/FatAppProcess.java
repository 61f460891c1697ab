/*
 * Holds process-wide state shared between Java and native code: a map from integer ids to
 * configuration strings, the game-save preferences, the bundle version and the input queue's
 * display. asyncInit stores a persistent random user id (4122), the app name (16553) and the
 * version name (20010). It then records the version code, opens the game-save preferences and
 * finally loads the native FatApp library. Native code reads the strings back through the
 * reflective helpers, which share mConfigMonitor with the Java accessors. setGameSaveContainerName
 * takes effect only if it is called before asyncInit.
 */
package com.welletec.fatappframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;

import java.util.UUID;

// There should only be one of these (rather a superset of the concept of an Application) per
// process, at least when we only have one activity per proc. It should contain data/functionality
// common to everything.
public class FatAppProcess {

	//----------------------------------------------------------------------------------------------
	//
	// Static setup
	//
	//----------------------------------------------------------------------------------------------
	static {
		// Turns off HTTP connection reuse for the whole process, including the HttpURLConnection
		// requests made by FatAppDownload.
		System.setProperty("http.keepAlive", "false");
	}

	//----------------------------------------------------------------------------------------------
	//
	// Members
	//
	//----------------------------------------------------------------------------------------------
	public final InputQueue	mInputQueue = new InputQueue();
	/**
	 * Every read and write of gConfigStringMap in this class takes this lock, since native and
	 * Java threads both use it.
	 */
	private final Object			mConfigMonitor = new Object();
	private final SparseArray<String> gConfigStringMap = new SparseArray<String>(16);
	private SharedPreferences mGameSaveContainer;
	private String mGameSaveContainerName;
	private int mBundleVersion;

	//----------------------------------------------------------------------------------------------
	//
	// Public APIs
	//
	//----------------------------------------------------------------------------------------------
	public void appendConfigString(int id, String string) {
        synchronized (mConfigMonitor) {
            // SparseArray.append replaces the value when the id is already present, so the latest
            // string for an id wins.
            gConfigStringMap.append(id, string);
        }
    }
	//----------------------------------------------------------------------------------------------
	//
	// Initialisation
	//
	//----------------------------------------------------------------------------------------------
	public void asyncInit(String productName)
	{
		// Requires Lifecycle.gApplicationContext and Lifecycle.gActivity to be set before it runs.
		Context context = Lifecycle.gApplicationContext;
		final SharedPreferences appPrefs = context.getSharedPreferences("com.welletec.android.framework.FatAppProcess", Context.MODE_PRIVATE);
		final Resources resources = context.getResources();
		final String packageName = context.getPackageName();
		mInputQueue.mDisplay = Lifecycle.gActivity.getWindowManager().getDefaultDisplay();

		int bundleVersion;
		// Add device-specific data to gConfigStringMap
		synchronized (mConfigMonitor) {
			// Unique User ID
			{
				// The id is generated once, saved with apply, and reused on every later launch
				// until the app's data is cleared.
				String uniqueUserId = appPrefs.getString("UniqueUserID", null);
				if (uniqueUserId == null) {
					SharedPreferences.Editor prefEditor = appPrefs.edit();
					uniqueUserId= UUID.randomUUID().toString();
					prefEditor.putString("UniqueUserID", uniqueUserId);
					prefEditor.apply();
				}
				gConfigStringMap.append(4122, uniqueUserId);
			}

			// App Name
			{
				// getIdentifier returns 0 when no string resource named app_name exists, and "??"
				// is stored instead.
				int appNameId = resources.getIdentifier("app_name", "string", packageName);
				String appName = appNameId == 0 ? "??" : resources.getString(appNameId);
				gConfigStringMap.append(16553, appName);
			}

			// Bundle Version
			try {
				// Kept in a local and assigned to mBundleVersion after the lock is released; a
				// failed lookup leaves 0.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				bundleVersion=packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				bundleVersion=0;
			}

			// App Version
			String versionString="";
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				versionString = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			gConfigStringMap.append(20010, versionString);
		}
		mBundleVersion = bundleVersion;

		// A name set earlier through setGameSaveContainerName wins. Otherwise the activity's class
		// name relative to the package gets "$gamesave" appended, for example
		// "TemplateActivity$gamesave".
		if (mGameSaveContainerName == null) {
			mGameSaveContainerName = Lifecycle.gActivity.getLocalClassName() + "$gamesave";
		}
		mGameSaveContainer = context.getSharedPreferences(mGameSaveContainerName, Context.MODE_PRIVATE);

		// Loaded last, after every config string and the save container are in place.
		System.loadLibrary("FatApp");
	}
	static native void e();

	/**
	 * Points the input queue at the display of the activity just created.
	 */
	public static void onActivityCreate() {
		gInstance.mInputQueue.mDisplay = Lifecycle.gActivity.getWindowManager().getDefaultDisplay();
	}

	//----------------------------------------------------------------------------------------------
	//
	// Access to state data (NB mostly in gConfigStringMap)
	//
	//----------------------------------------------------------------------------------------------
	public int getBundleVersion() {
		// Returns 0 before asyncInit has run or when the package lookup failed.
		return mBundleVersion;
	}

	/**
	 * Returns null for an id that was never stored.
	 */
	public String getConfigString(int id) {
        synchronized (mConfigMonitor) {
            return gConfigStringMap.get(id);
        }
	}
	public native String[] b(int[] ids);
	/**
	 * Wraps the id in a one-element array for the native lookup and returns its only entry.
	 */
	public String getNativeConfigString(int id) {
		String[] list = b(new int[]{ id });
		return list[0];
	}
	public SharedPreferences getGameSaveContainer() {
		// Returns null until asyncInit has opened the container.
		return mGameSaveContainer;
	}
	public void setGameSaveContainerName(String name) {
		// Only read by asyncInit, so a call after it has no effect on the open container.
		mGameSaveContainerName = name;
	}

	//----------------------------------------------------------------------------------------------
	//
	// Handling cross-thread callbacks
	//
	//----------------------------------------------------------------------------------------------
	private static native void c(long callback_ptr);
	private static native void h(Runnable runnable);

	public static void throwExceptionIfNotOnMainThread()
	{
		// Throws for any thread other than the main one, including threads with their own looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Only expecting calls from main thread.");
		}
	}

	//----------------------------------------------------------------------------------------------
	//
	// Unglamorous helper functions for reflective java<->c object creation, called via JNI when
	// the object in question doesn't necessarily exist yet (although in theory it's probably ok to
	// do reflective object creation in actual java contexts)
	//
	//----------------------------------------------------------------------------------------------
	@Keep
	private static Object d()
	{
		// Gives native code the application context without needing an instance of this class.
		return Lifecycle.gApplicationContext;
	}

	@Keep
	private static Handler g()
	{
		// Hands native code the shared Lifecycle handler.
		return Lifecycle.gHandler;
	}

	@Keep
	private static Runnable i(long callback_ptr) {
		// Wraps a native callback pointer in a Runnable that passes the same pointer back to c
		// when run.
		return () -> c(callback_ptr);
	}

	@Keep
	private static String[] g(int[] ids) {
        // Batch form of getConfigString under a single lock, so all ids are read from one
        // consistent map. Missing ids give null entries; {4122, 99} yields {the user id, null}.
        String[] config_string_list = new String[ids.length];
        synchronized (gInstance.mConfigMonitor) {
            for (int i = 0; i < ids.length; ++i) {
                config_string_list[i] = gInstance.gConfigStringMap.get(ids[i]);
            }
        }
        return config_string_list;
	}

	//----------------------------------------------------------------------------------------------
	//
	// Singleton boilerplate
	//
	//----------------------------------------------------------------------------------------------
	private static final FatAppProcess gInstance = new FatAppProcess();

	@SuppressWarnings("WeakerAccess")
	public static FatAppProcess getInstance() {
		return gInstance;
	}
}
