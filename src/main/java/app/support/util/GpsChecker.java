package app.support.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

/** Whether the device can give the app a location: a location service, and the permission for it. */
public final class GpsChecker {
    private GpsChecker() {
    }

    public static boolean isAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) instanceof LocationManager
                && context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
