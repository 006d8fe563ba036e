package com.priravik.driver.app;

/** Display options the app applies to its screens, kept in memory. */
public final class AppConfig {
    private AppConfig() {
    }

    /** Text scale of titles, 1 being the normal size. */
    public static float textScale = 1f;
    /** Non-zero lets the zone lists be reordered by dragging. */
    public static int dragAllowed;
    public static int zoneHeightMode;
    public static boolean isOrderMapEnabled = true;
    /** Theme and style resources for dialogs; 0 keeps the defaults. */
    public static int dialogTheme;
    public static int dialogStyle;
}
