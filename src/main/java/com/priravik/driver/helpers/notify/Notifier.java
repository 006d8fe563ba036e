package com.priravik.driver.helpers.notify;

/** The app's short messages ({@link com.priravik.driver.common.ui.MessageHelper}) under this package's name. */
public final class Notifier extends com.priravik.driver.common.ui.MessageHelper {
    private Notifier() {
    }

    public static void showText(android.content.Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }
}
