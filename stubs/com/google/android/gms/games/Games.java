// Stand-in for Games of Google Play Games services: the clients for a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    /** The achievements client. */
    public static AchievementsClient a(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    /** The games client. */
    public static GamesClient b(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /** The players client. */
    public static PlayersClient c(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }
}
