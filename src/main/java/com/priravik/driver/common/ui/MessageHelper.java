package com.priravik.driver.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Shows a short message to the driver as a toast; the flag asks for the long duration. Nothing is
 * shown without a context (a fragment that is no longer attached) or without text. The same
 * helper stands under several package names; those classes extend this one.
 */
public class MessageHelper {
    protected MessageHelper() {
    }

    public static void show(@Nullable Context context, @Nullable CharSequence text, boolean longDuration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(@Nullable Context context, @StringRes int text, boolean longDuration) {
        if (context != null) {
            show(context, context.getString(text), longDuration);
        }
    }

    public static void showMessage(@Nullable Context context, @Nullable CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showMessage(@Nullable Context context, @StringRes int text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showTextMessage(@Nullable Context context, @Nullable CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showMessageRes(@Nullable Context context, @StringRes int text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showRes(@Nullable Context context, @StringRes int text, boolean longDuration) {
        show(context, text, longDuration);
    }

    public static void showError(@Nullable Context context, @Nullable CharSequence text, boolean longDuration) {
        show(context, text, longDuration);
    }
}
