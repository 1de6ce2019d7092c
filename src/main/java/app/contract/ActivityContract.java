package app.contract;

import android.content.Context;
import android.content.Intent;

/**
 * Creates the intent for an activity and parses its result
 * into a more convenient data type.
 */
public abstract class ActivityContract<I, O> {
	public abstract Intent createIntent(Context context, I input);

	/**
	 * @param context context for the input, if needed
	 * @param input input for the contract
	 * @return the result, if you can resolve it without going to another activity, {@code null} otherwise.
	 */
	public Result<O> getSynchronousResult(Context context, I input) {
		// The default null means no result is known yet, so the activity must be launched.
		return null;
	}

	public abstract O parseResult(int resultCode, Intent intent);

	/**
	 * Wrapping the value lets a known result, even a null one, be told apart from no result at
	 * all.
	 */
	public static final class Result<T> {
		private final T value;

		public Result(T value) {
			this.value = value;
		}

		public final T getValue() {
			return value;
		}
	}
}
