package com.welletec.android.library.audiostub;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One slot of a monitored resource. mState starts at 0 (nothing held); the owning pool gives the other
 * values their meaning.
 */
public abstract class ResourceHolder {

	public final AtomicInteger mState = new AtomicInteger(0);

	/**
	 * Obtains the underlying resource.
	 * @return true if it was obtained.
	 */
	public abstract boolean grab();

	/**
	 * Gives the underlying resource up.
	 * @return true if it was given up.
	 */
	public abstract boolean drop();

}
