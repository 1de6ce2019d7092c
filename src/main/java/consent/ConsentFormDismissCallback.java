package consent;

import androidx.annotation.RecentlyNonNull;

/**
 * Interface class that defines the callback used when a form is dismissed.
 */
public interface ConsentFormDismissCallback {
    /**
     * Method that is invoked when the form is dismissed.
     */
    void onFormDismissed(@RecentlyNonNull FormError error);
}
