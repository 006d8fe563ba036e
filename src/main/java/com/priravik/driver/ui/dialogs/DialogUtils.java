/*
 * Static pass-throughs that set a framework alert builder's positive or negative button. Each
 * takes either text or a string resource id and returns the same builder, so calls can be chained.
 */
package com.priravik.driver.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** Sets the buttons of a framework dialog builder, by text or by string resource. */
public final class DialogUtils {
    /**
     * Private constructor: only the static methods are meant to be used.
     */
    private DialogUtils() {
    }

    public static AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(text, listener);
    }

    /**
     * The int overload treats textId as a string resource id, which the builder resolves.
     */
    public static AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        return builder.setPositiveButton(textId, listener);
    }

    public static AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder, CharSequence text, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(text, listener);
    }

    public static AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder, int textId, DialogInterface.OnClickListener listener) {
        return builder.setNegativeButton(textId, listener);
    }
}
