package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The runtime permissions the app needs before it runs: accounts (contacts), storage (media
 * on Android 13 and later), phone state, the microphone for music recognition, and Bluetooth
 * (Android 12 and later). An instance follows one round of asking: what was already granted and
 * what the user answered.
 */
public class AppPermissionHelper {

    private final Map<String, Boolean> results = new HashMap<>();

    static ArrayList<String> requiredPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.GET_ACCOUNTS);
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        if (Build.VERSION.SDK_INT >= 31) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return permissions;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when every needed permission is granted. */
    public static boolean isGrantAllPermission(Context context) {
        for (String permission : requiredPermissions()) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The needed permissions that are not granted yet, to ask for. Those already granted count as
     * answered.
     */
    public ArrayList<String> getPermissionsToRequest(Context context) {
        ArrayList<String> toRequest = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (isGranted(context, permission)) {
                results.put(permission, Boolean.TRUE);
            } else {
                toRequest.add(permission);
            }
        }
        return toRequest;
    }

    /** Records the user's answer for one permission. */
    public void setPermissionResult(String permission, Boolean granted) {
        results.put(permission, Boolean.TRUE.equals(granted));
    }

    /** True once every needed permission is granted or answered. */
    public boolean isRequestFinished() {
        return results.keySet().containsAll(requiredPermissions());
    }

    public boolean isAllGranted() {
        for (String permission : requiredPermissions()) {
            if (!Boolean.TRUE.equals(results.get(permission))) {
                return false;
            }
        }
        return true;
    }

    public void reset() {
        results.clear();
    }
}
