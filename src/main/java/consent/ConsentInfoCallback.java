package consent;

import androidx.annotation.RecentlyNonNull;

/**
 * Interface class that defines the required interface for callbacks used for consent information
 * updates.
 */
public interface ConsentInfoCallback {
    /**
     * Method that is invoked if the update fails.
     */
    void onConsentInfoFailed(@RecentlyNonNull FormError error);
}
