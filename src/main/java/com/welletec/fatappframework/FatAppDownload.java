/*
 * Runs HTTP requests on background threads, one thread per request, and hands the whole response
 * body to native code as byte slices. startDownload parses the URL, registers a Download in a
 * HandleMap to obtain an integer handle for native callers, and starts its thread, which reads the
 * body into slices. When the thread ends, or when cancelDownload or release interrupts it, exactly
 * one result is posted to Lifecycle.gHandler. That posted task calls downloadCompleted or
 * downloadFailed and then releases the handle.
 */
package com.welletec.fatappframework;

import androidx.annotation.Keep;

import com.welletec.fatappframework.util.HandleMap;
import com.welletec.fatapptrunk.Lifecycle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FatAppDownload {
	/**
	 * Non-static inner class, so its result task can reach the outer mDownloads map. Its thread
	 * field, guarded by the Download's own lock, is non-null exactly while a result is still owed.
	 */
	public class Download {
		final URL mURL;
		final String mCookie;
		final String mMethod;
		final String mContentType;
		final String mContentBody;
		/**
		 * Guards the two slice lists, which the download thread fills and the result task on the
		 * handler thread copies.
		 */
		private final Object mSliceMonitor = new Object();
		final ArrayList<Integer> mSliceSizes = new ArrayList<Integer>();
		final ArrayList<byte[]> mSlices = new ArrayList<byte[]>();
		/**
		 * Each slice is a fresh 1024-byte array, but a read may fill only part of it, so
		 * mSliceSizes keeps the valid length of each. For example, reads of 1024, 1024 and 452
		 * bytes give sizes [1024, 1024, 452] for a 2500-byte body.
		 */
		static final int sliceLength = 1024;
		Thread thread = null;
		int handle;
		private void postResult(final boolean complete)
		{
			Runnable task = new Runnable() {
				public void run() {
					if (complete) {
						synchronized (mSliceMonitor) {
							int numSlices = mSliceSizes.size();

							int[] sizes = new int[numSlices];
							byte[][] slices = new byte[numSlices][];

							// With no slices, both arrays stay empty and native code still
							// receives downloadCompleted, for example for an empty body.
							if (numSlices > 0) {
								for (int i = 0; i < numSlices; ++i) {
									sizes[i] = mSliceSizes.get(i).intValue();
								}
								slices = mSlices.toArray(slices);
							}

							downloadCompleted(handle, sizes, slices);
						}
					} else {
						downloadFailed(handle);
					}

					// The handle is released only after the native callback returns, so it stays
					// valid during that call.
					synchronized (mDownloads) {
						mDownloads.release_handle(handle);
					}
				}
			};
			// Both native callbacks therefore run on the Lifecycle.gHandler thread, never on the
			// download thread.
			Lifecycle.gHandler.post(task);
		}

		Download(URL url, String cookie, String method, String contentType, String contentBody)
		{
			mURL = url;
			mCookie = cookie;
			mMethod = method;
			mContentType = contentType;
			mContentBody = contentBody;
		}

		/**
		 * Called by the download thread as it ends. If interrupt has already cleared thread, a
		 * failure was posted then and this call posts nothing.
		 */
		synchronized private void onThreadExit(boolean complete)
		{
			if (thread != null) {
				thread = null;
				postResult(complete);
			}
		}

		private void performDownload() throws IOException, SecurityException {
			String thisAgent = System.getProperty("http.agent");
			HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
			// The User-Agent is the app name stored by FatAppProcess, a slash, then the system
			// http.agent property.
			conn.setRequestProperty("User-Agent", gAgentPrefix + "/" + thisAgent);
			if (mCookie != null) {
				conn.setRequestProperty("Cookie", mCookie);
			}
			if (mContentType != null) {
				conn.setRequestProperty("Content-Type", mContentType);
			}
			if (mContentBody != null) {
				conn.setDoOutput(true);
				byte[] bytes = mContentBody.getBytes(StandardCharsets.UTF_8);
				// The declared length is the UTF-8 byte count, and it must equal what is written
				// below; a body of "é" is one char but two bytes.
				conn.setFixedLengthStreamingMode(bytes.length);
			}
			// With no method given, HttpURLConnection keeps its default, which becomes POST once
			// setDoOutput(true) has been called for a body.
			if (mMethod != null) {
				conn.setRequestMethod(mMethod);
			}
			BufferedInputStream bis;
			try {
				if (mContentBody != null) {
					OutputStream os = conn.getOutputStream();
					byte[] bytes = mContentBody.getBytes(StandardCharsets.UTF_8);
					os.write(bytes);
					os.close();
				}
				bis = new BufferedInputStream(conn.getInputStream(), 8192);
			} catch (IOException e) {
				// An error status or a failed write would otherwise leave the connection open.
				conn.disconnect();
				throw e;
			}
			try {
				synchronized (mSliceMonitor) {
					// if InputStream.read returns negative, EoF was reached
					while (true) {
						byte[] slice = new byte[sliceLength];
						// read returns up to 1024 bytes, possibly fewer, and -1 only at end of
						// stream; a partly filled array is still stored whole.
						int len = bis.read(slice);
						if (len < 0) {
							break;
						}
						mSliceSizes.add(len);
						mSlices.add(slice);
					}
				}
			} finally {
				bis.close();
			}
		}

		synchronized public boolean inProgress() {
			return thread != null;
		}

		/**
		 * Reports failure at once and clears thread, so the worker's later onThreadExit finds
		 * nothing to post even if its request completes.
		 */
		synchronized public void interrupt() {
			if (thread != null) {
				thread.interrupt();
				thread = null;
				postResult(false);
			}
		}

		synchronized public void start() {
			thread = new Thread(new Runnable() {
				// Stays false whenever performDownload throws, including a runtime exception,
				// which the finally block still reports as a failure.
				boolean complete = false;

				public void run() {
					try {
						performDownload();
						complete = true;
					} catch (IOException e) {
						// reported as a failed download
					} catch (SecurityException e) {
						// reported as a failed download
					} finally {
						onThreadExit(complete);
					}
				}
			});
			thread.start();
		}
	};

	protected final HandleMap<Download> mDownloads = new HandleMap<Download>();

	@Keep
	public void cancelDownload(int handle) {
		Download download;
		synchronized (mDownloads) {
			// An unknown or already released handle yields null and is ignored.
			download = mDownloads.get(handle);
		}

		if (download != null) {
			download.interrupt();
		}
	}

	/**
	 * Captured once, when this class is initialised, so FatAppProcess.asyncInit must have stored
	 * id 16553 by then or the prefix is null.
	 */
	private static final String gAgentPrefix = FatAppProcess.getInstance().getConfigString(16553);

	public void release() {
		// Each interrupt posts a failure result for a download that is still running; finished
		// ones are skipped.
		for (Download download : mDownloads.values()) {
			download.interrupt();
		}
	}

	// returns a download handle, or 0 if the request was invalid
	@Keep
	public int startDownload(String urlString, String cookie, String method, String contentType, String contentBody) {
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return 0;
		}
		Download dl = new Download(url, cookie, method, contentType, contentBody);
		synchronized (mDownloads) {
			// The handle is assigned before start, so the posted result task never sees it unset.
			dl.handle = mDownloads.assign_handle(dl);
		}

		dl.start();

		return dl.handle;
	}

	/**
	 * Implemented natively; both are called only from the result task on the Lifecycle.gHandler
	 * thread.
	 */
	private static native void downloadFailed(int handle);
	private static native void downloadCompleted(int handle, int[] slice_sizes, byte[][] slices);

	//----------------------------------------------------------------------------------------------
	//
	// Singleton implementation
	//
	//----------------------------------------------------------------------------------------------
	private static final FatAppDownload gInstance = new FatAppDownload();

	@Keep
	public static FatAppDownload getInstance() {
		return gInstance;
	}
}
