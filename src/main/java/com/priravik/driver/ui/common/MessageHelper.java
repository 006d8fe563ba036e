package com.priravik.driver.ui.common;

/** The app's message helper ({@link com.priravik.driver.common.ui.MessageHelper}) under this package's name. */
public final class MessageHelper extends com.priravik.driver.common.ui.MessageHelper {
    private MessageHelper() {
    }
}
