/*
 * Sets the platform default typeface on text views, bold or normal, and skips null views. Every
 * public method ends in apply(boolean, ...), either with a style passed in or with a fixed style.
 */
package com.priravik.driver.app;

import android.graphics.Typeface;
import android.widget.TextView;

/** The app's typefaces: regular text, bold text and buttons. Null views are skipped. */
public final class Fonts {
    private Fonts() {
    }

    public static void apply(TextView... views) {
        apply(false, views);
    }

    public static void apply(boolean bold, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                // Only the weight changes here, and the family is always Typeface.DEFAULT. As a
                // result, applyButtonFont draws the same as applyTextFont(true, ...).
                view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
    }

    public static void applyTextFont(boolean bold, TextView... views) {
        apply(bold, views);
    }

    public static void applyDefaultFont(TextView... views) {
        apply(false, views);
    }

    public static void applyButtonFont(TextView... views) {
        apply(true, views);
    }
}
