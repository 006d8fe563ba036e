package common.android.util;

import android.content.Context;
import android.location.LocationManager;

/** Whether a location search can run: the app may read the location and a provider (GPS or network) is on. */
public final class GpsChecker {
    private GpsChecker() {
    }

    public static boolean isEnabled(Context context) {
        if (!app.support.util.GpsChecker.isAvailable(context)) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
