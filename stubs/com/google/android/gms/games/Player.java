// Stand-in for Player of Google Play Games services.
package com.google.android.gms.games;

public class Player {
    private final String id;

    Player(String id) {
        this.id = id;
    }

    /** The player id. */
    public String N1() {
        return id;
    }
}
