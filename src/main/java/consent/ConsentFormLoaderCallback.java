/*
 * Callback that receives a ConsentFormLoader once one is ready.
 */
package consent;

import androidx.annotation.RecentlyNonNull;

public interface ConsentFormLoaderCallback {
    void onLoaderReady(@RecentlyNonNull ConsentFormLoader consentFormLoader);
}
