package com.priravik.driver.app;

import com.priravik.driver.R;

/** Parts of the app's theme that screens drawing their own bars read. */
public final class AppTheme {
    private AppTheme() {
    }

    /** The action bar items' background: the app's themes have a dark action bar (appcompat's material item background). */
    public static int actionBarItemBackground = R.drawable.abc_action_bar_item_background_material;
}
