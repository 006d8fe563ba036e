/* Stand-in for the Carto mobile SDK: bitmap conversion. */
package com.carto.utils;

public final class BitmapUtils {
    private BitmapUtils() {}

    public static com.carto.graphics.Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
        return bitmap == null ? null : new com.carto.graphics.Bitmap(bitmap);
    }
}
