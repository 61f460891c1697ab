/*
 * Hosts a game as an abstract single-instance activity: it forwards lifecycle callbacks to a
 * LifecycleBuffer that fans them out to the registered actors, and it steps the game thread
 * through its run levels. onCreate shows the splash screen, registers this instance in
 * Lifecycle.gActivity and requests the Initialised run level. Once that level is reached,
 * onNativeCodeInitialised requests Ready, and onNativeCodeReady then calls startGame, which starts
 * the game view and marks the buffer's precondition as met. Every callback after onCreate returns
 * early unless this instance is Lifecycle.gActivity, so a second instance does nothing but finish.
 * It also asks the consent platform for an update, shows a consent form when one is required, and
 * keeps an incoming local-notification tag until something forwards it.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welletec.android.library.viewmanager.ViewManager;
import com.welletec.android.modules.ADFBannerAdView;
import com.welletec.fatappframework.FatAppAlerts;
import com.welletec.fatappframework.FatAppUtils;
import com.welletec.fatappframework.LauncherActivity;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.LifecycleBuffer;
import com.welletec.fatapptrunk.lifecycle.LifecycleMultiActor;
import com.welletec.notifications.LocalNotification;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;

public abstract class MainActivity extends Activity {
	static final int iabRequestCode = 65546;
	private static final String kTag = "MainActivity";
	/**
	 * Constant true, so every lifecycle callback writes an info log line prefixed with the
	 * identity tail.
	 */
	private static final boolean gLogLifecycle = true;
	/**
	 * Minimum time the splash stays up after each onStart, in milliseconds.
	 */
	private static final int MINSPLASHTIME = 3000;

	protected boolean			mDestroyed = false;
	protected Runnable			mIntentResponse;
	protected LifecycleBuffer	mLifecycleBuffer;
	public final LifecycleMultiActor	mLifecycleMultiActor = new LifecycleMultiActor();
	public ViewManager			mViewManager = null;
	
	/**
	 * The splash is hidden only when all three flags agree: it is still shown, its minimum time
	 * has passed and the game view no longer needs it as a cover (see updateSplashVisibility).
	 */
	protected boolean			mSplashShown;
	protected boolean			mSplashHasTime;
	protected boolean			mSplashIsCovering;
	/**
	 * Only the runnable stored here may end the splash timer; a newer onStart or an onStop
	 * replaces or clears it, which turns earlier posted runnables into no-ops.
	 */
	protected Runnable			mSplashRunnable;
	/**
	 * Pending local-notification data, held until forwardLocalNotificationInfo passes it on; a
	 * null tag means nothing is pending.
	 */
	String 						mIncomingLNTag = null;
	String						mIncomingLNIdentifier = null;
	boolean						mIncomingLNLaunched = false;

	/**
	 * Static, so its value is shared by all instances; it gates the pre-draw listener installed in
	 * onCreate.
	 */
	public static boolean		mReadyToDraw = false;
    private ConsentInformation consentInformation;

	protected String identityTail()
	{
		return FatAppUtils.getIdentityTail( this );
	}
	
	/**
	 * Only an intent that carries a tag overwrites the pending data, so an intent without one
	 * leaves earlier unforwarded data in place; launched is true when the intent started the
	 * activity and false when it came through onNewIntent.
	 */
	private void checkForLocalNotification( Intent data, boolean launched )
	{
		final String tag  = LocalNotification.readTag( data );
		final String identifier = LocalNotification.readNotificationId( data );
		if( tag != null )
		{
			mIncomingLNTag = tag;
			mIncomingLNIdentifier = identifier;
			mIncomingLNLaunched = launched;
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onActivityResult" );

		if( Lifecycle.gActivity != this ) return;

		mLifecycleBuffer.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onBackPressed" );
		
		if( Lifecycle.gActivity != this ) return;
		
		// Before startGame has run, or after a blacklisted process has broken the precondition,
		// back simply finishes the activity.
		if( !mLifecycleBuffer.m_bPreconditionMet )
		{
			exitGame();
		}
		else
		{
			if( FatApp.gBlacklistedProcessDetected )
			{
				exitGame();
			}
			else
			{
				// The buffer gets the first chance to consume the press; only an unconsumed press
				// reaches the gateway, stamped with uptime in seconds (for example 12345 ms
				// becomes 12.345).
				if( !mLifecycleBuffer.onBackPressed() )
				{
                    Gateway.inputBackButtonPress( (double)SystemClock.uptimeMillis() / 1000.0 );
				}
			}
		}
	}
	
	@Override
	public void onConfigurationChanged( @NonNull final Configuration config )
	{
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onConfigurationChanged" );
		
        super.onConfigurationChanged( config );
		
		if( Lifecycle.gActivity != this ) return;
		
		mViewManager.onConfigurationChanged( config );
	}
		
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onCreate" );
		
		super.onCreate( savedInstanceState );
		
		// Another instance is already registered, so this one finishes before anything is set up;
		// its later callbacks then all return early.
		if( Lifecycle.gActivity != null )
		{
			// Single instance app only please.
			setResult( Activity.RESULT_CANCELED );
			finish();
			return;
		}

		// Note starting condition
		checkForLocalNotification( getIntent(), true );

		// Prepare view manager, which deals with views and passes around config

        mViewManager = new ViewManager( this, getResources().getConfiguration() );

		// The flags mark the splash as shown, inside its minimum time and covering; startGame
		// clears the covering flag and the timer posted in onStart clears the time flag.
		mViewManager.showSplashScreen();
		mSplashShown = true;
		mSplashHasTime = true; // Pretend we have a splash timer - see below
		mSplashIsCovering = true;
		
        // Set content view
        View enclosingView = ADFBannerAdView.encloseForBannerPlacement(this, mViewManager.getContentView());
        setContentView( enclosingView );

		// Hold off drawing until the activity is ready to draw
		enclosingView.getViewTreeObserver().addOnPreDrawListener(
			new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Returning false cancels the frame; once mReadyToDraw is true, the listener
					// removes itself and lets drawing proceed.
					if( mReadyToDraw )
					{
						enclosingView.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
					else
					{
						return false;
					}
				}
			});

		mLifecycleBuffer = new LifecycleBuffer( mLifecycleMultiActor );

		// From here on this instance passes the gActivity checks in every other callback.
		Lifecycle.gActivity = this;
		Lifecycle.gContentView = mViewManager;

        // Actors must be registered before mLifecycleBuffer.onCreate, so that they receive the
        // create event.
        mLifecycleMultiActor.addActor( Lifecycle.gActors );

		mLifecycleBuffer.onCreate( savedInstanceState );

		Gateway.onActivityCreate( this );
		FatApp.mainThreadInitialise( null, null );
		FatAppGameThread.requestRunLevel( FatAppGameThread.RunLevel_Initialised );
		
		// When a blacklisted process has been detected, the native-initialised step is never
		// queued, so startGame does not run.
		if( !FatApp.gBlacklistedProcessDetected )
		{
            // Held weakly so the queued runnable does not keep a destroyed activity alive;
            // mDestroyed stops it from acting after onDestroy.
            final WeakReference<MainActivity> act = new WeakReference<>( this );
			FatAppGameThread.runOnMainThreadWhenInitialised( new Runnable() {
				@Override
				public void run() {
					MainActivity activity = act.get();
					if( activity != null && !activity.mDestroyed ) {
						activity.onNativeCodeInitialised();
					}
				}
			});
		}
		
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		mReadyToDraw = true;

		// Request consent information
		ConsentDebugSettings debugSettings =
				new ConsentDebugSettings.Builder(Lifecycle.gActivity)
						.build();

		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				.setConsentDebugSettings(debugSettings)
				.build();

		// Both consent outcomes, a finished form flow and a failed info update, end in
		// triggerCmpCompletion.
		consentInformation = UserMessagingPlatform.getConsentInformation(Lifecycle.gApplicationContext);
		consentInformation.requestConsentInfoUpdate(
				Lifecycle.gActivity,
				params,
				// Success/up-to-date callbacks
				() -> {
					// Display a consent form only if needed
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							Lifecycle.gActivity,
							formError -> triggerCmpCompletion(formError)
					);
				},
				// Error callback
				formError -> triggerCmpCompletion( formError )
		);
	}

	@Override
	public void onDestroy() {
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onDestroy" );
		
		// Set first so that runnables queued through weak references skip a destroyed activity.
		mDestroyed = true;
		
		if( Lifecycle.gActivity == this )
		{
			Lifecycle.gLauncherIntent.removeResponder( mIntentResponse );
			mIntentResponse = null;
			
			// Ensure any requested audio focus, although sought for
			// this activity, is not carried over to the next.
			FatApp.gGameRequestedAudioFocus = false;
						
			Gateway.onActivityDestroy();
				
			// Drops the game thread back to Initialised, undoing the Ready level reached through
			// onNativeCodeInitialised.
			FatAppGameThread.requestRunLevel( FatAppGameThread.RunLevel_Initialised );
			
			mLifecycleBuffer.onDestroy();
			// Clearing the registration allows a later instance to pass the single-instance check
			// in onCreate.
			Lifecycle.gActivity = null;
			Lifecycle.gContentView = null;
		}
		
		super.onDestroy();
	}

	public void clearLocalNotificationInfo()
	{
		mIncomingLNTag = null;
		mIncomingLNIdentifier = null;
	}

	void onNativeCodeInitialised()
	{
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " (onNativeCodeInitialised)" );

		// Requests Ready and queues onNativeCodeReady for when it is reached; the native gateway
		// and the main-thread ready signal follow.
		FatAppGameThread.requestRunLevel( FatAppGameThread.RunLevel_Ready );
		
		final WeakReference<MainActivity> act = new WeakReference<>( this );

		FatAppGameThread.runOnMainThreadWhenReady( new Runnable() {
			@Override
			public void run() {
				MainActivity activity = act.get();
				if( activity != null && !activity.mDestroyed ) {
					activity.onNativeCodeReady();
				}
			}
		});

		Gateway.nativeActivityCreate( com.welletec.android.library.NativeGateway.class, Lifecycle.gApplicationContext );
		
		FatApp.mainThreadActivityReady();

	}

	void onNativeCodeReady()
	{
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " (onNativeCodeReady)" );

		startGame();
	}

	/**
	 * consentInformation is set in onCreate and only on the registered instance, so this is meant
	 * for the active activity after onCreate.
	 */
	public boolean consentPreferencesRequired()
	{
		return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}

	public void exitGame() {
		setResult( Activity.RESULT_CANCELED );
		finish();
	}
	
	/**
	 * Sends pending notification data to the gateway once and then clears the tag, so a second
	 * call does nothing until a new tagged intent arrives.
	 */
	public void forwardLocalNotificationInfo()
	{
		if( mIncomingLNTag != null )
		{
			Gateway.inputLocalNotificationAction( mIncomingLNTag, mIncomingLNIdentifier, mIncomingLNLaunched );
			mIncomingLNTag = null;
			mIncomingLNIdentifier = null;
		}
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		// Replaces the stored intent so later getIntent calls see this one.
		setIntent( intent );
		checkForLocalNotification( intent, false );
	}
	
	@Override
	public void onPause() {
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onPause" );
		super.onPause();
		
		if( Lifecycle.gActivity != this ) return;
		
		mLifecycleBuffer.onPause();
		
		FatApp.gAudioFocus.abandonAudioFocus();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onPrepareOptionsMenu" );
		
		if( Lifecycle.gActivity != this ) return false;
		
		// Returning false keeps any menu from showing; the call only signals an options press to
		// the gateway, and only after startGame.
		if( mLifecycleBuffer.m_bPreconditionMet )
		{
            Gateway.inputOptionsButtonPress( (double)SystemClock.uptimeMillis() / 1000.0 );
		}
		
		return false;
	}

	@Override
	public void onRestart() {
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onRestart" );
		
		super.onRestart();
		
		if( Lifecycle.gActivity != this ) return;
		
		mLifecycleBuffer.onRestart();
	}
	
	@Override
	protected void onRestoreInstanceState( @NonNull Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		
		if( Lifecycle.gActivity != this ) return;
		
		mLifecycleBuffer.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onResume" );
		
		super.onResume();
		
		if( Lifecycle.gActivity != this ) return;

		mLifecycleBuffer.onResume();
		mViewManager.onActivityResume( getWindow().getDecorView() );

		if( mLifecycleBuffer.m_bPreconditionMet )
		{
			// The OR keeps the flag set once any check has found a blacklisted process; the game
			// view is then discarded and back presses exit.
			FatApp.gBlacklistedProcessDetected |= FatApp.checkForBlacklistedProcesses( this );
			if( FatApp.gBlacklistedProcessDetected )
			{
				mLifecycleBuffer.preconditionBroken();
				mViewManager.discardGameView();
			}
		}

		// Restores focus that the game asked for before onPause abandoned it.
		if( FatApp.gGameRequestedAudioFocus )
		{
			FatApp.gAudioFocus.requestAudioFocus();
		}
	}

	@Override
	protected void onSaveInstanceState( @NonNull Bundle outState )
	{
		super.onSaveInstanceState( outState );
		
		if( Lifecycle.gActivity != this ) return;
		
		mLifecycleBuffer.onSaveInstanceState( outState );
	}

	@Override
	public void onStart() {
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onStart" );
		
		super.onStart();
		
		if( Lifecycle.gActivity != this ) return;

		// Pending launcher data is consumed once: the static is cleared, and the activity restarts
		// itself as single-top so that the data arrives through onNewIntent.
		if( LauncherActivity.newIntentData != null )
		{			
			Intent intent = new Intent( this, this.getClass() );
			intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION );
			intent.setData( LauncherActivity.newIntentData );
			LauncherActivity.newIntentData = null;
			startActivity( intent );

		}

		mLifecycleBuffer.onStart();

		// Handle minimum splash time
		if( mSplashHasTime ) {
			WeakReference<MainActivity> activityReference = new WeakReference<>(this);
			mSplashRunnable = new Runnable() {
				@Override
				public void run() {
					MainActivity activity = activityReference.get();
					if (activity != null) {
						// Only the most recently posted runnable counts; after onStop or a newer
						// onStart, the identity check fails and the splash is left alone.
						if( activity.mSplashRunnable == this )
						{
							activity.mSplashHasTime = false;
							MainActivity.refreshSplashVisibility( activity );
						}
					}
				}
			};

			Lifecycle.gHandler.postDelayed( mSplashRunnable, MINSPLASHTIME );
		}
	}

	@Override
	public void onStop() {
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onStop" );
		
		super.onStop();
		
		if( Lifecycle.gActivity != this ) return;
		
		mLifecycleBuffer.onStop();
		
		mSplashRunnable = null;
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
	
		if( gLogLifecycle ) Log.i( kTag, identityTail() + " onWindowFocusChanged" );
	
		super.onWindowFocusChanged( hasFocus );
		
		if( Lifecycle.gActivity != this ) return;
		
		mLifecycleBuffer.onWindowFocusChanged(hasFocus);
		mViewManager.onWindowFocusChanged( hasFocus, getWindow().getDecorView() );
	}

	/**
	 * Static bridge that lets the anonymous splash runnable call the private
	 * updateSplashVisibility.
	 */
	static void refreshSplashVisibility( MainActivity activity )
	{
		activity.updateSplashVisibility();
	}

	private void showDebuggerMessageDelay()
	{
		mViewManager.showDelayForNativeDebuggerMessage();
	}

	private void hideDebuggerMessageDelay()
	{
		mViewManager.hideDelayForNativeDebuggerMessage();
	}

	public void showConsentPreferences()
	{
		Lifecycle.gHandler.post(
				() -> UserMessagingPlatform.showPrivacyOptionsForm(
					Lifecycle.gActivity,
					formError -> {} )
		);
	}

	/**
	 * The form error is ignored; after 1000 ms, privacy is marked complete whatever the outcome
	 * was.
	 */
	private void triggerCmpCompletion( FormError formError )
	{
		Lifecycle.gHandler.postDelayed(
				FatApp::setPrivacyComplete,
				1000 );
	}

	private void updateSplashVisibility()
	{
		if( mSplashShown && !mSplashHasTime && !mSplashIsCovering )
		{
			mViewManager.hideSplashScreen();
			mSplashShown = false;
		}
	}
	
	/**
	 * Runs once native code is ready; it keeps the screen on, starts the game view and uncovers
	 * the splash. The splash hides now if its minimum time has passed, and otherwise when the
	 * timer fires. Marking the precondition met enables back and options forwarding and the
	 * blacklist check in onResume.
	 */
	void startGame()
	{
		if( mDestroyed ) return;

		FatAppAlerts.checkAutohaptic();
		
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        mViewManager.startGameViewController();

		mSplashIsCovering = false;
		updateSplashVisibility();

		mLifecycleBuffer.preconditionMet();
	}
}
