/*
 * A list preference that, on platform versions before Honeycomb, paints each row view with a
 * caller-chosen background while keeping the row's padding, and relabels the negative button of
 * its choice dialog. setBackgroundResId stores the background, and getView applies or removes it
 * on every view it returns. A tag on the view records whether the custom background is present, so
 * a reused view can be restored. The padding that is restored is captured once from the first view
 * seen and shared by all instances through a static field.
 */
package com.priravik.driver.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import support.ui.util.BackgroundUtils;
import support.ui.util.UiExecutor;

import com.priravik.driver.R;

public class ListPreference extends android.preference.ListPreference {
    /**
     * Shared by every instance and filled only once, so the first view ever styled decides the
     * padding used for all later rows.
     */
    protected static Rect cachedPadding;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreference(Context context) {
        super(context);
    }

    private static final Object iconTagValue = new Object();

    protected int backgroundResId;
    protected Drawable iconDrawable;

    /**
     * Has no effect on Honeycomb and later. Clearing iconDrawable makes the resource id take
     * precedence, and passing 0 lets the next getView strip a background applied earlier.
     */
    public void setBackgroundResId(final int backgroundResId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.backgroundResId = backgroundResId;
            this.iconDrawable = null;
        }
    }

    @Override
    public View getView(final View reusableView, final ViewGroup parent) {
        final View result = super.getView(reusableView, parent);
        if (Build.VERSION.SDK_INT <
                Build.VERSION_CODES.HONEYCOMB && result != null
        ) {
            // The first view's padding is remembered and restored when the custom background is removed
            Rect padding = cachedPadding;
            if (padding == null) {
                cachedPadding = padding = new Rect(
                        result.getPaddingLeft(),
                        result.getPaddingTop(),
                        result.getPaddingRight(),
                        result.getPaddingBottom());
            }
            // Setting a background can replace the view's padding, so the cached top, right and
            // bottom values are put back while the view's current left padding is kept.
            if (backgroundResId != 0) {
                result.setBackgroundResource(backgroundResId);
                result.setPadding(result.getPaddingLeft(), padding.top,
                        padding.right, padding.bottom);
                result.setTag(R.attr.iconTag, iconTagValue);
            } else if (iconDrawable != null) {
                BackgroundUtils.setBackground(result, iconDrawable);
                result.setPadding(result.getPaddingLeft(), padding.top,
                        padding.right, padding.bottom);
                result.setTag(R.attr.iconTag, iconTagValue);
            }
            else if (result.getTag(R.attr.iconTag) != null) {
                BackgroundUtils.setBackground(result, null);
                result.setPadding(padding.left, padding.top,
                        padding.right, padding.bottom);
                result.setTag(R.attr.iconTag, null);
            }
        }
        return result;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Deferred because the dialog and its buttons are only created after the builder has been
        // prepared; the instanceof and null checks skip the relabeling when no alert dialog or
        // button exists at the time it runs.
        UiExecutor.post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = getDialog();
                if (dialog instanceof AlertDialog) {
                    final Button button = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (button != null) {
                        button.setText(R.string.CancelCaps);
                    }
                }
            }
        });
    }
}
