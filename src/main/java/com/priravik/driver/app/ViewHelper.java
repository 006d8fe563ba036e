package com.priravik.driver.app;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Gives screens the app's look: fonts for titles, text and buttons, visibility and layout
 * animation. The boolean first argument of the style methods asks for the bold variant. Null views
 * are skipped.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    public static void applyStyle(TextView... views) {
        Fonts.apply(views);
    }

    public static void styleTextViews(TextView... views) {
        Fonts.apply(views);
    }

    public static void setupTextViews(TextView... views) {
        Fonts.apply(views);
    }

    public static void styleEditText(TextView view) {
        Fonts.apply(view);
    }

    public static void applyPrimaryStyle(boolean bold, TextView... views) {
        Fonts.apply(bold, views);
    }

    public static void applySecondaryStyle(boolean bold, TextView... views) {
        Fonts.apply(bold, views);
    }

    public static void applyTextFont(boolean bold, TextView... views) {
        Fonts.applyTextFont(bold, views);
    }

    public static void applyTextStyle(boolean bold, TextView... views) {
        Fonts.applyTextFont(bold, views);
    }

    public static void applyTitleFont(boolean bold, TextView... views) {
        Fonts.apply(bold, views);
    }

    public static void styleTitle(TextView view) {
        Fonts.apply(true, view);
    }

    public static void styleButton(TextView view) {
        Fonts.applyButtonFont(view);
    }

    public static void setupButtons(TextView... views) {
        Fonts.applyButtonFont(views);
    }

    /** Applies the font to the text views among the given views. */
    public static void styleViews(boolean bold, View... views) {
        for (View view : views) {
            if (view instanceof TextView) {
                Fonts.apply(bold, (TextView) view);
            }
        }
    }

    /** Shows the views, or makes them gone. */
    public static void setVisible(boolean visible, View... views) {
        ViewUtils.setVisible(visible, true, views);
    }

    public static void show(View view) {
        setVisible(true, view);
    }

    /** Turns the animation of child changes in the group on or off. */
    public static void setTransitionsEnabled(boolean enabled, ViewGroup group) {
        if (group != null) {
            group.setLayoutTransition(enabled ? new LayoutTransition() : null);
        }
    }

    public static void configureLayout(boolean animate, View view) {
        if (view instanceof ViewGroup) {
            setTransitionsEnabled(animate, (ViewGroup) view);
        }
    }

    /** Lets the scroll view stretch its content to fill the screen. */
    public static void setupScrollView(boolean fill, ScrollView view) {
        if (view != null) {
            view.setFillViewport(fill);
        }
    }
}
