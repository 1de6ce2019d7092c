/*
 * Declares a loader that takes an activity and a listener, and reports a failed load to that
 * listener as a FormError.
 */
package consent;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

public interface ConsentFormLoader {
    void load(@RecentlyNonNull Activity activity, @RecentlyNonNull ConsentFormListener2 listener);

    /**
     * Listener to handle loaders failing.
     */
    interface ConsentFormListener2 {
        void onFormLoadFailed(FormError formError);
    }
}
