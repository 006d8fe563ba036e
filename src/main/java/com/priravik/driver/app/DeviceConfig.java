package com.priravik.driver.app;

import android.content.res.Configuration;
import android.content.res.Resources;

/** What kind of device the app runs on, from the system configuration. */
public final class DeviceConfig {
    private DeviceConfig() {
    }

    public static final boolean isTablet = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    public static final boolean isLargeScreen = (Resources.getSystem().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
}
