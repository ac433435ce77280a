/*
 * Pairs the HttpBuilder of a request with a message string; both are set once.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.HttpBuilder;

public final class RequestIOErrorEvent {
    public final HttpBuilder builder;
    public final String msg;

    public RequestIOErrorEvent(HttpBuilder builder, String msg) {
        this.builder = builder;
        this.msg = msg;
    }
}
