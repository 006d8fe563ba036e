package com.priravik.driver.network.api.requests.base.handlers;

/** The named server call under the name this package's screens use. */
public abstract class BaseRequest<T> extends com.priravik.driver.network.api.client.requests.base.BaseRequest<T> {
    public BaseRequest(String name) {
        super(name);
    }
}
