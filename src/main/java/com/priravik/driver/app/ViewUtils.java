package com.priravik.driver.app;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** Helpers for groups of text views: text scale, font, enabled state and visibility. Null views are skipped. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Multiplies each view's current text size by the scale. */
    public static void scaleTextSize(float scale, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * scale);
            }
        }
    }

    /** The app's text font at the configured scale. */
    public static void applyFont(TextView... views) {
        Fonts.apply(views);
        scaleTextSize(AppConfig.textScale, views);
    }

    public static void setupButtons(TextView... views) {
        Fonts.applyButtonFont(views);
    }

    public static void setEnabled(boolean enabled, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setViewsEnabled(boolean enabled, TextView... views) {
        setEnabled(enabled, views);
    }

    /** Shows the views, or hides them: gone when collapse is set, invisible otherwise. */
    public static void setVisible(boolean visible, boolean collapse, View... views) {
        final int hidden = collapse ? View.GONE : View.INVISIBLE;
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : hidden);
            }
        }
    }
}
