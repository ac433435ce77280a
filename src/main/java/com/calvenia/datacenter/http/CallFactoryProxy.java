package com.calvenia.datacenter.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Creates the calls of a client. A request tagged with a CallTimeout gets a call with that
 * timeout, which an interceptor could no longer change.
 */
public class CallFactoryProxy implements Call.Factory {
    public final OkHttpClient client;

    public CallFactoryProxy(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Call newCall(Request request) {
        HttpTimeoutInterceptor.Timeout.CallTimeout timeout = request.tag(HttpTimeoutInterceptor.Timeout.CallTimeout.class);
        if (timeout == null) {
            return client.newCall(request);
        }
        return client.newBuilder().callTimeout(timeout.millis, TimeUnit.MILLISECONDS).build().newCall(request);
    }
}
