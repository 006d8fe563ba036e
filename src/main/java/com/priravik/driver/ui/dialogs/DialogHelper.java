package com.priravik.driver.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/** Small settings applied to a dialog the screens build themselves. */
public final class DialogHelper {
    private DialogHelper() {
    }

    /** Ties the dialog to the activity that shows it. */
    public static void setup(Activity activity, Dialog dialog) {
        dialog.setOwnerActivity(activity);
    }

    /** The app's defaults come from its theme; nothing more is set here. */
    public static void applyDefaults(Dialog dialog) {
    }

    /** The app's dialog style comes from its theme; nothing more is set here. */
    public static void applyStyle(Dialog dialog) {
    }

    /** Applies a style resource (0 = none) to the dialog's theme. */
    public static void applyStyle(Dialog dialog, @StyleRes int style) {
        if (style != 0) {
            dialog.getContext().getTheme().applyStyle(style, true);
        }
    }

    public static void setTheme(Dialog dialog, @StyleRes int theme) {
        applyStyle(dialog, theme);
    }

    /** Without animation the dialog's window opens and closes at once. */
    public static void setAnimated(Dialog dialog, boolean animated) {
        Window window = dialog.getWindow();
        if (!animated && window != null) {
            window.setWindowAnimations(0);
        }
    }

    public static void showDialog(@Nullable Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
