/*
 * Checks PermissionsContract in both directions. A returned result maps each permission asked for
 * to whether it was granted, and a cancelled result maps nothing. When every permission is already
 * held, an answer is given without launching anything.
 */
package app.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsContractTest {
    private final PermissionsContract contract = new PermissionsContract();

    @Test
    public void resultMapsEachPermissionToWhetherItWasGranted() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // The grant results are added under the extra that parseResult reads, and they pair with
        // the asked permissions by index: camera granted, microphone denied.
        Intent result = contract.createIntent(RuntimeEnvironment.getApplication(), asked)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Map<String, Boolean> expected = new LinkedHashMap<>();
        expected.put(Manifest.permission.CAMERA, true);
        expected.put(Manifest.permission.RECORD_AUDIO, false);
        // The expected map keeps the order in which the permissions were asked.
        assertEquals(expected, contract.parseResult(Activity.RESULT_OK, result));
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, result).isEmpty());
    }

    @Test
    public void grantedPermissionsAnswerWithoutLaunching() {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = {Manifest.permission.CAMERA};
        // Before the camera is granted there is no synchronous answer, so the request would have
        // to be launched.
        assertNull(contract.getSynchronousResult(app, asked));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(Boolean.TRUE, contract.getSynchronousResult(app, asked).getValue().get(Manifest.permission.CAMERA));
        // An empty request is answered at once with an empty map.
        assertTrue(contract.getSynchronousResult(app, new String[0]).getValue().isEmpty());
    }
}
