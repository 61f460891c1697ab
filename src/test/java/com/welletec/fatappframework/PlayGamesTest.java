/*
 * Walks the FatAppSocialGaming singleton through one session, watching the intents the activity
 * starts for a result as the sign-in and games screens. screens runs the main looper, then drains
 * those intents keyed by action, so each call sees only what opened since the last one. A
 * RESULT_OK result with an account name, handed back to the sign-in intent, completes sign-in. The
 * test then checks that screens asked for while signed out open afterwards, that scores are kept
 * only while signed in, that achievements unlock only at 100 percent, and that after sign-out the
 * achievements screen needs sign-in again.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welletec.android.library.AppLauncher;
import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private static final String GAMES = "com.google.android.gms.games.";
    private static final String SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    private final FatAppSocialGaming games = FatAppSocialGaming.gInstance;
    private ShadowActivity activity;

    @Test
    public void signInAchievementsScoresAndSignOut() {
        AppLauncher.launch();
        activity = shadowOf(Lifecycle.gActivity);
        // Drains whatever launch opened, so later checks start from an empty set.
        screens();
        assertTrue(games.isAvailable());
        // the engine says it is ready; signing in waits for it to ask
        games.authenticateIfNotAuthenticated(true);
        // No sign-in screen has opened yet; authenticating waits for a later request.
        assertEquals(Collections.emptySet(), screens().keySet());
        assertFalse(games.isSignedIn());

        // signed out: scores are dropped, and the screens asked for open once signed in
        games.reportScore(10, "daily");
        games.showAchievements();
        games.showLeaderboard("weekly");
        // Asking for screens while signed out opened the sign-in screen, whose intent is used to
        // send the result back.
        Intent signIn = screens().get(SIGN_IN);
        activity.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        assertTrue(games.isSignedIn());
        Map<String, Intent> opened = screens();
        assertTrue(opened.containsKey(GAMES + "SHOW_ACHIEVEMENTS"));
        assertEquals("weekly", opened.get(GAMES + "SHOW_LEADERBOARD").getStringExtra(GAMES + "LEADERBOARD"));

        // signed in: only full completion unlocks, and scores are kept
        games.reportAchievement("almost", 99.9f);
        games.reportAchievement("done", 100f);
        games.reportScore(500, "weekly");
        games.showAchievements();
        // Only "done" is unlocked; 99.9 percent leaves "almost" locked.
        assertEquals(Arrays.asList("done"), screens().get(GAMES + "SHOW_ACHIEVEMENTS").getStringArrayListExtra(GAMES + "UNLOCKED"));
        games.showLeaderboard(null);
        // A null leaderboard opens the all-leaderboards screen, whose Bundle maps leaderboard
        // names to scores. "daily" is absent because its score came while signed out.
        Bundle scores = screens().get(GAMES + "SHOW_ALL_LEADERBOARDS").getBundleExtra(GAMES + "SCORES");
        assertEquals(Collections.singleton("weekly"), scores.keySet());
        assertEquals(500, scores.getLong("weekly"));

        // signed out again: the achievements screen needs a new sign-in
        games.userInitiatedSignOut();
        // Sign-out finishes on the main looper, so it is idled before isSignedIn is read.
        ShadowLooper.idleMainLooper();
        assertFalse(games.isSignedIn());
        games.showAchievements();
        assertEquals(Collections.singleton(SIGN_IN), screens().keySet());
    }

    /** The screens the app has opened since last asked, by action. */
    private Map<String, Intent> screens() {
        ShadowLooper.idleMainLooper();
        // A TreeMap keeps keys in a fixed order, and a repeated action keeps only its latest
        // intent.
        Map<String, Intent> started = new TreeMap<>();
        for (ShadowActivity.IntentForResult next; (next = activity.getNextStartedActivityForResult()) != null; ) {
            // String.valueOf turns a null action into the key "null", so an intent without an
            // action is still kept.
            started.put(String.valueOf(next.intent.getAction()), next.intent);
        }
        return started;
    }
}
