package com.welletec.android.library.audiostub;

/**
 * Readiness of one resource: ready while the audio is resumed and its holders are retained. Each change
 * is told to the user, and while unready the resource counts towards the manager's unready count.
 */
public class Readiness {

	final AudioResource mResource;
	final ResourceManager mManager;
	final ResourceUser mUser;

	private boolean mResumed;
	private boolean mRetained;
	private boolean mReleased;

	/**
	 * Starts unready, so the manager's unready count is raised until the resource becomes ready or
	 * is released.
	 */
	public Readiness(AudioResource resource, ResourceManager manager, ResourceUser user) {
		mResource = resource;
		mManager = manager;
		mUser = user;
		mManager.decrementReadiness();
	}

	private boolean isReady() {
		return mResumed && mRetained;
	}

	private void change(boolean resumed, boolean retained) {
		if (mReleased) return;
		boolean wasReady = isReady();
		mResumed = resumed;
		mRetained = retained;
		if (isReady() != wasReady) {
			if (wasReady) {
				mUser.ResourceNotReady(mResource);
				mManager.decrementReadiness();
			} else {
				mUser.ResourceReady(mResource);
				mManager.incrementReadiness();
			}
		}
	}

	public synchronized void setResumed() {
		change(true, mRetained);
	}

	public synchronized void clearResumed() {
		change(false, mRetained);
	}

	public synchronized void setReady() {
		change(mResumed, true);
	}

	public synchronized void clearReady() {
		change(mResumed, false);
	}

	/**
	 * Every holder has been dropped after removal: the resource can be released.
	 */
	public void onCleanedUp() {
		mManager.audioResourceFinished(mResource);
	}

	/**
	 * Takes the resource out of the unready count for good; the user is not told again.
	 */
	public synchronized void onRelease() {
		if (!mReleased) {
			if (!isReady()) mManager.incrementReadiness();
			mReleased = true;
		}
	}

}
