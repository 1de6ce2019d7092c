// Stand-in for PlayersClient of Google Play Games services: the signed-in account's player, whose
// id stays the same for the same account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The current player. */
    public Task<Player> d() {
        return new Task<Player>(new Player(UUID.nameUUIDFromBytes(account.c2().getBytes(StandardCharsets.UTF_8)).toString()));
    }
}
