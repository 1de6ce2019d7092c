/*
 * Requests a set of runtime permissions and maps each permission name to whether it was granted.
 * getSynchronousResult answers at once when the array is empty or every permission is already
 * held, so no activity is launched. Otherwise createIntent builds the request through
 * Companion.buildIntent, and parseResult later reads the two parallel extras back.
 */
package app.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public final class PermissionsContract extends ActivityContract<String[], Map<String, Boolean>> {
	public static final Companion Companion = new Companion();

	@Override
	public Intent createIntent(Context context, String[] input) {
		return Companion.buildIntent(input);
	}

	@Override
	public Result<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
		// An empty request resolves straight away to an empty map.
		if (input.length == 0) {
			return new Result<>(MapsKt.<String, Boolean>emptyMap());
		}

		boolean allGranted = true;
		for (String permission : input) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				break;
			}
		}

		// Null tells the caller to launch the request activity; a single missing permission sends
		// the whole set through it.
		if (allGranted) {
			// Capacity follows Kotlin's map sizing for the input count, with a floor of 16.
			Map<String, Boolean> granted = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
			for (String permission : input) {
				Pair<String, Boolean> pair = TuplesKt.to(permission, Boolean.TRUE);
				granted.put(pair.getFirst(), pair.getSecond());
			}
			return new Result<>(granted);
		} else {
			return null;
		}
	}

	@Override
	public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
		// A non-OK result code, a null intent or a missing extra each yields an empty map, never
		// null.
		if (resultCode != Activity.RESULT_OK) return MapsKt.emptyMap();
		if (intent == null) return MapsKt.emptyMap();
		String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
		int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
		if (grantResults == null || permissions == null) return MapsKt.emptyMap();

		List<Boolean> grantStates = new ArrayList<>(grantResults.length);
		for (int result : grantResults) {
			grantStates.add(result == PackageManager.PERMISSION_GRANTED);
		}
		// Null names are dropped before zipping, and zip stops at the shorter list; for example,
		// three names and two grant results give a two-entry map.
		return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), grantStates));
	}

	public static final class Companion {
		private Companion() {
		}

		public final Intent buildIntent(String[] input) {
			return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
					.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
		}
	}
}
