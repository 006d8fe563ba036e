package support.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/** View background helpers. */
public final class BackgroundUtils {
    private BackgroundUtils() {
    }

    /** Sets the drawable as the view's background; null removes it. */
    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
