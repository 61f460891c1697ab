// Stand-in for Google Play Games services: a player's leaderboard scores.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Each leaderboard keeps the account's highest score submitted in this process. The screens'
 * intents carry the scores.
 */
public class LeaderboardsClient {
    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    private static final String EXTRA_ACCOUNT = "com.google.android.gms.games.ACCOUNT";
    private static final String EXTRA_LEADERBOARD = "com.google.android.gms.games.LEADERBOARD";
    private static final String EXTRA_SCORES = "com.google.android.gms.games.SCORES";

    /**
     * Scores are keyed by account, then by leaderboard id, and are lost when the process ends.
     */
    private static final HashMap<String, HashMap<String, Long>> gBestScores = new HashMap<String, HashMap<String, Long>>();

    private final String mAccount;

    LeaderboardsClient(String account) {
        mAccount = account;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (gBestScores) {
            HashMap<String, Long> scores = gBestScores.get(mAccount);
            if (scores == null) {
                scores = new HashMap<String, Long>();
                gBestScores.put(mAccount, scores);
            }
            Long best = scores.get(leaderboardId);
            // Only a higher score replaces the kept one, whatever the leaderboard's order, while
            // Play Games leaderboards can be set so that lower scores rank better.
            if (best == null || score > best) {
                scores.put(leaderboardId, score);
            }
        }
    }

    /**
     * EXTRA_SCORES holds the best score of each leaderboard that has one.
     */
    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(scoresIntent(ACTION_SHOW_ALL_LEADERBOARDS, null));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = scoresIntent(ACTION_SHOW_LEADERBOARD, leaderboardId);
        intent.putExtra(EXTRA_LEADERBOARD, leaderboardId);
        return Task.forResult(intent);
    }

    /**
     * With a leaderboard id, only that leaderboard's score is carried.
     */
    private Intent scoresIntent(String action, String leaderboardId) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ACCOUNT, mAccount);
        Bundle bundle = new Bundle();
        synchronized (gBestScores) {
            HashMap<String, Long> scores = gBestScores.get(mAccount);
            if (scores != null) {
                for (Map.Entry<String, Long> entry : scores.entrySet()) {
                    if (leaderboardId == null || leaderboardId.equals(entry.getKey())) {
                        bundle.putLong(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        intent.putExtra(EXTRA_SCORES, bundle);
        return intent;
    }
}
