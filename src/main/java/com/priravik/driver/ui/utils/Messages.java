package com.priravik.driver.ui.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.priravik.driver.common.ui.MessageHelper;

/**
 * Shows a message as a toast; with {@code finish} set, the screen that shows it is closed as well
 * (its callers pass true when a failed request leaves nothing to do on the screen).
 */
public final class Messages {
    private Messages() {
    }

    public static void show(@Nullable Context context, @Nullable CharSequence text, boolean finish) {
        MessageHelper.show(context, text, false);
        closeIf(context, finish);
    }

    public static void show(@Nullable Context context, @StringRes int text, boolean finish) {
        MessageHelper.show(context, text, false);
        closeIf(context, finish);
    }

    private static void closeIf(@Nullable Context context, boolean finish) {
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
