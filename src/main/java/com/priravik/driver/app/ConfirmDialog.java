package com.priravik.driver.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** A yes/no question: [message] with the answers OK (positive) and Cancel, which cancels the dialog (negative hears it). */
public class ConfirmDialog {
    /** The dialog can't be made: its screen is closing. */
    public static class ConfirmDialogException extends Exception {
        ConfirmDialogException() {
            super("The screen is closing");
        }
    }

    private final Activity activity;
    private final int title;
    private final int message;
    private final DialogInterface.OnClickListener positive;
    private final DialogInterface.OnCancelListener negative;

    /** [title] 0 for none. */
    public ConfirmDialog(Activity activity, int title, int message, DialogInterface.OnClickListener positive, DialogInterface.OnCancelListener negative) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
    }

    public AlertDialog create() throws ConfirmDialogException {
        if (activity.isFinishing()) throw new ConfirmDialogException();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(negative);
        if (title != 0) builder.setTitle(title);
        return builder.create();
    }
}
