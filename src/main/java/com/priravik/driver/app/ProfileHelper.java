package com.priravik.driver.app;

/** The driver-profile panel a screen may host: reloaded after the profile changes, hidden on demand. */
public interface ProfileHelper {
    void reload();

    void hide();
}
