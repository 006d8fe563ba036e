/*
 * Sets a view's visibility and enabled state, doing nothing when the view is null, so callers need
 * no null check.
 */
package ru.priravik.tools;

import android.view.View;

/** Null-safe visibility and enabled-state setters. */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Shown, or gone when not visible. */
    public static void setVisible(View view, boolean visible) {
        // False gives GONE rather than INVISIBLE, so the view takes no layout space.
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }
}
