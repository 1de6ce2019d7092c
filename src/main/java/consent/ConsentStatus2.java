package consent;

import androidx.annotation.RecentlyNonNull;

/**
 * Class representing the consent status by the user.
 */
public enum ConsentStatus2 {
    /**
     * Consent status is unknown.
     */
    @RecentlyNonNull UNKNOWN,

    /**
     * Consent status is not required.
     */
    @RecentlyNonNull NOT_REQUIRED,

    /**
     * Consent status is required.
     */
    @RecentlyNonNull REQUIRED
}
