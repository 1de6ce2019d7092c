// Stand-in for androidx.activity.result.ActivityResult (androidx is not served by any registry
// here): the result code and data an activity sent back. Nothing here reads them back, so it keeps
// neither.
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {
    public ActivityResult(int resultCode, Intent data) {
    }
}
