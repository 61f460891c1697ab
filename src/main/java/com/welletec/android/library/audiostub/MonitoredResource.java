package com.welletec.android.library.audiostub;

import com.welletec.android.library.FatApp;

/**
 * A AudioResource that uses a RetentionMonitor to report status depending on how many held
 * references there are.
 * <p>
 * This effectively stretches how long to recover resources and report readiness over
 * a few periods.
 *
 */
public abstract class MonitoredResource extends AudioResource {

	/**
	 * Field initialisers run before the constructor body, so the readiness and monitor built below
	 * receive this manager.
	 */
	protected final ResourceManager mManager = FatApp.gAudioManager;
	
	protected final Readiness mReadiness;
	protected final RetentionMonitor mMonitor;
	
	/**
	 * Constructor.
	 *
	 * @param user the ResourceUser passed on to the Readiness.
	 * @param monitoredHolderCount the number of ResourceHolder objects that must be retained
	 * before readiness is reported.
	 */
	protected MonitoredResource(ResourceUser user, int monitoredHolderCount) {
		mReadiness = new Readiness(this, mManager, user);
		mMonitor = new RetentionMonitor(mManager, mReadiness, monitoredHolderCount);
	}

	@Override
	public void onActivityPause() {
		// Both pause and resume restart the monitor; it drops holders while the activity is paused
		// and grabs them while resumed.
		mMonitor.onActivityPauseResume();
	}
	
	@Override
	public void onActivityResume() {
		mMonitor.onActivityPauseResume();
	}
	
	@Override
	public void onAudioPause() {
		mReadiness.clearResumed();
	}
	
	@Override
	public void onAudioResume() {
		mReadiness.setResumed();
	}
	
	@Override
	public void onInsertion() {
	}
	
	@Override
	public void onRelease() {
		mReadiness.onRelease();
	}
	
	@Override
	public void onRemoval() {
		mMonitor.onRemoval();
	}
	


}
