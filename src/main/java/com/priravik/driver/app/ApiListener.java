package com.priravik.driver.app;

/** The name some screens use for {@link RequestListener}. */
public interface ApiListener extends RequestListener {
}
