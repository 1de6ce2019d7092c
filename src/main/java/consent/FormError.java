package consent;

import androidx.annotation.RecentlyNonNull;

/**
 * Error class to handle errors
 */
public class FormError {
    private final int errorCode;
    private final String message;

    /**
     * message must not be null. getMessage returns it unchanged.
     */
    public FormError(int errorCode, @RecentlyNonNull String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * A string describing the error.
     */
    @RecentlyNonNull
    public String getMessage() {
        return message;
    }


}
