package com.priravik.driver.presentation.widgets;

/** The app's message helper ({@link com.priravik.driver.common.ui.MessageHelper}) under this package's name. */
public final class MessageHelper extends com.priravik.driver.common.ui.MessageHelper {
    private MessageHelper() {
    }
}
