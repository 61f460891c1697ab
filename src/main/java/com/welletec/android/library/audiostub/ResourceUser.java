package com.welletec.android.library.audiostub;

/**
 * Told by a Readiness when its resource becomes ready for use, and when it stops being so.
 */
public interface ResourceUser {

	public void ResourceReady(AudioResource resource);

	public void ResourceNotReady(AudioResource resource);

}
