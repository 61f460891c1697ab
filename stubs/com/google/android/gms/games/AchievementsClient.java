// Stand-in for Google Play Games services: a player's achievements.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Unlocked achievements are kept here for the life of the process, per account. The screen's
 * intent lists them.
 */
public class AchievementsClient {
    private static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final String EXTRA_ACCOUNT = "com.google.android.gms.games.ACCOUNT";
    private static final String EXTRA_UNLOCKED = "com.google.android.gms.games.UNLOCKED";

    private static final HashMap<String, LinkedHashSet<String>> gUnlocked = new HashMap<String, LinkedHashSet<String>>();

    private final String mAccount;

    AchievementsClient(String account) {
        mAccount = account;
    }

    /**
     * Records the unlock only in this process's memory, under the account, unlike Play Games
     * services, which keeps it on its servers; unlocking the same id again changes nothing.
     */
    public void unlock(String id) {
        synchronized (gUnlocked) {
            LinkedHashSet<String> unlocked = gUnlocked.get(mAccount);
            if (unlocked == null) {
                unlocked = new LinkedHashSet<String>();
                gUnlocked.put(mAccount, unlocked);
            }
            unlocked.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putExtra(EXTRA_ACCOUNT, mAccount);
        synchronized (gUnlocked) {
            LinkedHashSet<String> unlocked = gUnlocked.get(mAccount);
            intent.putStringArrayListExtra(EXTRA_UNLOCKED,
                    unlocked == null ? new ArrayList<String>() : new ArrayList<String>(unlocked));
        }
        return Task.forResult(intent);
    }
}
