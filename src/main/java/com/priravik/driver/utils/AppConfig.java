package com.priravik.driver.utils;

/** The running app's configuration: {@link #current()} names its package. */
public final class AppConfig {
    public static final AppConfig instance = new AppConfig();

    private AppConfig() {
    }

    public AppConfig current() {
        return this;
    }

    public String packageName() {
        return com.priravik.driver.R.class.getPackage().getName();
    }
}
