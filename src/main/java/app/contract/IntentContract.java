/*
 * Passes a caller-built intent through unchanged and wraps the returned result code and intent in
 * an ActivityResult, so any activity can be launched this way.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class IntentContract extends ActivityContract<Intent, ActivityResult> {
	public static final Companion Companion = new Companion();

	@Override
	public Intent createIntent(Context context, Intent input) {
		return input;
	}

	@Override
	public ActivityResult parseResult(int resultCode, Intent intent) {
		return new ActivityResult(resultCode, intent);
	}

	public static final class Companion {
		private Companion() {
		}
	}
}
