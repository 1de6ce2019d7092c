package consent;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

/**
 * Class used to request updates for a user's consent
 * <p>
 * Use the provided {@link Builder} to create an instance of
 * {@link ConsentRequestParameters}.
 */
public class ConsentRequestParameters {
    private final DebugSettings debugSettings;
    private final boolean tagForUnderAge;
    private final String publisherId;

    /**
     * Values are copied from the builder once, so changing the builder later does not affect an
     * instance that was already built.
     */
    private ConsentRequestParameters(Builder builder) {
        this.tagForUnderAge = builder.tagForUnderAge;
        this.publisherId = builder.publisherId;
        this.debugSettings = builder.debugSettings;
    }

    /**
     * Returns {@link DebugSettings} used by test devices.
     */
    @RecentlyNullable
    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    /**
     * Returns whether the user is tagged for being under the age of consent.
     */
    public boolean isTagForUnderAge() {
        return tagForUnderAge;
    }

    /**
     * Returns the publisher id.
     */
    @RecentlyNullable
    public final String getPublisherId() {
        return publisherId;
    }

    /**
     * Builder used to create instances of {@link ConsentRequestParameters}.
     */
    public static final class Builder {
        /**
         * Fields left unset keep Java defaults: debugSettings and publisherId are null and
         * tagForUnderAge is false. This is why those getters are nullable.
         */
        private DebugSettings debugSettings;
        private boolean tagForUnderAge;
        private String publisherId;

        /**
         * Constructs an instance of {@link ConsentRequestParameters}.
         */
        @RecentlyNonNull
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
