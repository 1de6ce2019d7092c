// Stand-in for AchievementsClient of Google Play Games services (no server here). Unlocked
// achievement ids are recorded for the run (unlockedIds) instead of being sent.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class AchievementsClient {
    private static final List<String> unlocked = new ArrayList<String>();

    public static synchronized List<String> unlockedIds() {
        return new ArrayList<String>(unlocked);
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<Intent>(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    /** Unlock. */
    public void e(String id) {
        synchronized (AchievementsClient.class) {
            if (!unlocked.contains(id))
                unlocked.add(id);
        }
    }
}
