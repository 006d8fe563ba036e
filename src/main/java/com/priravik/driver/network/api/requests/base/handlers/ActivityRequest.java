package com.priravik.driver.network.api.requests.base.handlers;

import com.priravik.driver.app.RequestHost;

/** The screen's named call under the name this package's screens use. */
public class ActivityRequest extends com.priravik.driver.network.api.client.requests.base.ActivityRequest {
    public ActivityRequest(RequestHost host, String name) {
        super(host, name);
    }

    public ActivityRequest(RequestHost host, String name, String successMessage, boolean forceUpdate) {
        super(host, name, successMessage, forceUpdate);
    }
}
