/*
 * Gate for writing to shared storage: a true result lets the caller write at once, and a false one
 * means the work must wait for the permission callback.
 */
package personal.narudore.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionHelper {
    /**
     * True when external storage may be written. Otherwise the permission is asked for, the
     * answer reaches the activity's onRequestPermissionsResult with requestCode, and this returns
     * false.
     */
    public static boolean checkOrRequest(Activity activity, int requestCode) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The system answers later, so the caller has to start its work again from
        // onRequestPermissionsResult once the grant arrives with this requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
