/*
 * Counts reward-video trials across launches and tracks which features are in trial for this
 * process only. The used count lives in the "trial" preferences file. The set of keys being tried
 * is held in memory and starts empty in a new process.
 */
package com.norsato.beautymain.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.meitu.library.application.BaseApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Reward-video trials: how many are left, and which features are being tried now.
 */
public class TrialManager {
    private static final int TRIAL_CHANCES = 3;
    private static final TrialManager INSTANCE = new TrialManager();
    private final Set<String> trying = new HashSet<>();

    public static TrialManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences("trial", Context.MODE_PRIVATE);
    }

    public boolean hasTrialChance() {
        // With 3 chances, used counts of 0, 1 and 2 allow a trial; after the third use this
        // returns false.
        return prefs().getInt("used", 0) < TRIAL_CHANCES;
    }

    /** Starts a trial of the feature, using one chance. */
    public void setTrying(String key, boolean isTrying) {
        if (isTrying) {
            trying.add(key);
            prefs().edit().putInt("used", prefs().getInt("used", 0) + 1).apply();
        } else {
            trying.remove(key);
        }
    }

    public boolean isTrying(String key) {
        return trying.contains(key);
    }
}
