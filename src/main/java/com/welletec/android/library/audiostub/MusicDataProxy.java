package com.welletec.android.library.audiostub;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Keep;

import com.welletec.android.library.FatApp;

import java.io.File;
import java.io.IOException;

/**
 * Names a music file: an absolute path, or else a path in the app's assets.
 */
public class MusicDataProxy {

	public final String mFilename;

	@Keep
	public MusicDataProxy(String filename) {
		mFilename = filename;
	}

	/**
	 * @return a descriptor for the whole file, or null if it cannot be opened.
	 */
	public AssetFileDescriptor openFd() {
		try {
			if (mFilename.startsWith("/")) {
				File file = new File(mFilename);
				return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
			}
			return FatApp.gResourceAccess.mAssets.openFd(mFilename);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void closeFd(AssetFileDescriptor afd) {
		try {
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
