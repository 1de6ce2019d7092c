// Stand-in for GamesClient of Google Play Games services. No popups are shown on this host, so
// their placement changes nothing.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    public Task<Void> setGravityForPopups(int gravity) {
        return new Task<Void>(null);
    }
}
