package com.priravik.driver.ui.dialogs;

import com.priravik.driver.common.ui.MessageHelper;

/** Toasts: the app's message helper ({@link MessageHelper}) under the name these callers use. */
public final class Toaster extends MessageHelper {
    private Toaster() {
    }

    public static void showText(android.content.Context context, CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }
}
