package com.priravik.driver.app;

/** Server-given switches of the address picker, kept in memory. */
public final class Config {
    private Config() {
    }

    /** Whether the driver may pick route points by address search; on until the server turns it off. */
    public static boolean allowAddressSearch = true;
    /** Where a map opens when no location of the driver is known (the city's centre). */
    public static double defaultLatitude;
    public static double defaultLongitude;
}
