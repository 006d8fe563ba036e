package com.priravik.driver.ui.utils;

/** The app's message helper ({@link com.priravik.driver.common.ui.MessageHelper}) under this name. */
public final class ToastHelper extends com.priravik.driver.common.ui.MessageHelper {
    private ToastHelper() {
    }
}
