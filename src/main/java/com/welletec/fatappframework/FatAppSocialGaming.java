/*
 * Connects native module calls to Google Play Games achievements and leaderboards. Sign-in itself
 * is handed off: a SignInDelegate starts sign-in and sign-out, and onConnected and onDisconnected
 * report the outcome by creating or dropping the two clients. A request to show achievements or a
 * leaderboard that arrives while not connected is stored as a flag, sign-in is started, and
 * onConnected replays it. Shared state is changed only in methods synchronized on the single
 * instance, and the screens are launched from Lifecycle.gActivity.
 */
package com.welletec.fatappframework;

import android.content.Intent;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FatAppSocialGaming {
    // TODO: catch exceptions

    //----------------------------------------------------------------------------------------------
    //
    // Interfaces
    //
    //----------------------------------------------------------------------------------------------
    public interface SignInDelegate {
        /**
         * Starts the platform sign-in or sign-out flow; its result is expected back through
         * onConnected or onDisconnected.
         */
        void beginUserInitiatedSignIn();
        void beginUserInitiatedSignOut();
    }

    public interface ReadinessDelegate {
        /**
         * Told that the game may proceed, when authentication is requested without any sign-in UI.
         */
        void onGameReady();
    }

    //----------------------------------------------------------------------------------------------
    //
    // Constants
    //
    //----------------------------------------------------------------------------------------------
    private static final int achievementRequestCode = 0x4000A;
    /**
     * Passed to startActivityForResult, so the activity's onActivityResult can tell the two Play
     * Games screens apart.
     */
    private static final int leaderboardRequestCode = 0x4000B;

    //----------------------------------------------------------------------------------------------
    //
    // Members
    //
    //----------------------------------------------------------------------------------------------
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardClient;
    private SignInDelegate mSignInDelegate;
    private ReadinessDelegate mReadinessDelegate;

    /**
     * Leaderboard to show once connected; null with mQueuedShowLeaderboard set means all
     * leaderboards.
     */
    private String mLeaderboardToShow;
    private boolean mQueuedShowAchievements;
    private boolean mQueuedShowLeaderboard;

    /**
     * Starts false; no shown code sets it back to false.
     */
    private boolean mAvailable;

    //----------------------------------------------------------------------------------------------
    //
    // Internal communication, and its implementation
    //
    //----------------------------------------------------------------------------------------------
    private void innerOnDisconnected() {
        // Drops queued show requests too, so a later connection does not replay a screen that was
        // asked for before the disconnect.
        mAchievementsClient = null;
        mLeaderboardClient = null;
        mQueuedShowAchievements = false;
        mQueuedShowLeaderboard = false;
        mLeaderboardToShow = null;
    }

    synchronized void setAvailable() {
        mAvailable = true;
    }

    /**
     * A null delegate means sign-in is unavailable, which is treated like a disconnect.
     */
    synchronized void setSignInDelegate(SignInDelegate delegate) {
        mSignInDelegate = delegate;
        if (mSignInDelegate == null) {
            innerOnDisconnected();
        }
    }

    synchronized void setReadinessDelegate(ReadinessDelegate delegate) {
        mReadinessDelegate = delegate;
    }

    synchronized void onConnected(GoogleSignInAccount googleAccount) {
        // Ignored once the delegate has been cleared, so no clients are created after sign-in was
        // switched off.
        if (mSignInDelegate != null) {
            mAchievementsClient = Games.getAchievementsClient(Lifecycle.gActivity, googleAccount);
            mLeaderboardClient = Games.getLeaderboardsClient(Lifecycle.gActivity, googleAccount);

            if (mQueuedShowAchievements) {
                // Each flag is cleared before its screen is requested, so a second onConnected
                // does not show it again.
                mQueuedShowAchievements = false;
                tryShowAchievements();
            }

            if (mQueuedShowLeaderboard) {
                // The identifier is copied and cleared before the call, and a null copy selects
                // all leaderboards.
                String leaderboard = mLeaderboardToShow;
                mQueuedShowLeaderboard = false;
                mLeaderboardToShow = null;

                tryShowLeaderboard(leaderboard);
            }
        }
    }

    synchronized void onDisconnected() {
        innerOnDisconnected();
    }

    //----------------------------------------------------------------------------------------------
    //
    // Interface to be called from module code
    //
    //----------------------------------------------------------------------------------------------
    @Keep
    public synchronized boolean isAvailable() {
        return mAvailable;
    }

    @Keep
    public boolean isSignedIn() {
        // Checks GoogleSignIn's last signed-in account, not the clients held here, and takes no
        // lock.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Lifecycle.gActivity);
        return account != null;
    }

    @Keep
    public String getAlias() {
        // TODO: look for how to get the alias
        return null;
    }

    @Keep
    public synchronized void authenticateIfNotAuthenticated(boolean onlyIfUnceremonious) {
        // When true, only the readiness delegate is told and no sign-in UI appears. When false, a
        // user sign-in is started; neither path checks whether the user is already signed in.
        if (onlyIfUnceremonious) {
            if (mReadinessDelegate != null) {
                mReadinessDelegate.onGameReady();
            }
        } else if (mSignInDelegate != null) {
            mSignInDelegate.beginUserInitiatedSignIn();
        }
    }

    @Keep
    public synchronized void userInitiatedSignIn() {
        if (mSignInDelegate != null) {
            mSignInDelegate.beginUserInitiatedSignIn();
        }
    }

    @Keep
    public synchronized void userInitiatedSignOut() {
        if (mSignInDelegate != null) {
            mSignInDelegate.beginUserInitiatedSignOut();
        }
    }

    @Keep
    public void showAccount() {
        // TODO: is this possible?
    }

    @Keep
    public synchronized void reportAchievement(String achievement, float percent_complete) {
        // Only 100 or more unlocks an achievement; a partial value such as 99.5 is dropped, as is
        // any report made while not connected.
        if ((percent_complete >= 100) && (mAchievementsClient != null) && isSignedIn()) {
            mAchievementsClient.unlock(achievement);
        }
    }

    @Keep
    public synchronized void reportScore(long scoreValue, String leaderboardID) {
        // Scores reported while not connected or not signed in are dropped, not queued.
        if ((mLeaderboardClient != null) && isSignedIn()) {
            mLeaderboardClient.submitScore(leaderboardID, scoreValue);
        }
    }

    @Keep
    public synchronized void showAchievements() {
        // Without a delegate there is no way to sign in, so nothing is queued either.
        if (mSignInDelegate == null) {
            return;
        }

        // Needs both a client and a signed-in account. Otherwise the request is queued and sign-in
        // is started again on each call.
        if ((mAchievementsClient != null) && isSignedIn()) {
            tryShowAchievements();
        } else {
            mQueuedShowAchievements = true;
            mSignInDelegate.beginUserInitiatedSignIn();
        }
    }

    @Keep
    public synchronized void showLeaderboard(String identifier) {
        if (mSignInDelegate == null) {
            return;
        }

        if ((mLeaderboardClient != null) && isSignedIn()) {
            tryShowLeaderboard(identifier);
        } else {
            mQueuedShowLeaderboard = true;
            // A later call overwrites an earlier queued identifier, so only the last one is shown
            // after sign-in.
            mLeaderboardToShow = identifier;
            mSignInDelegate.beginUserInitiatedSignIn();
        }
    }

    private void tryShowAchievements() {
        // The intent arrives asynchronously; if the task fails, nothing is shown and no error is
        // reported.
        Task<Intent> intentTask = mAchievementsClient.getAchievementsIntent();
        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // Checked again on success, since sign-in may have been turned off while the
                // intent was being fetched.
                if (mSignInDelegate != null) {
                    Lifecycle.gActivity.startActivityForResult(intent, achievementRequestCode);
                }
            }
        });
    }

    private void tryShowLeaderboard(String identifier) {
        Task<Intent> intentTask;
        // A null identifier opens the list of all leaderboards instead of a single one.
        if (identifier == null) {
            intentTask = mLeaderboardClient.getAllLeaderboardsIntent();
        } else {
            intentTask = mLeaderboardClient.getLeaderboardIntent(identifier);
        }

        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                if (mSignInDelegate != null) {
                    Lifecycle.gActivity.startActivityForResult(intent, leaderboardRequestCode);
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    //
    // Singleton implementation
    //
    //----------------------------------------------------------------------------------------------
    @Keep
    static final FatAppSocialGaming gInstance = new FatAppSocialGaming();
}
