/*
 * Wraps each response body that passes through it in a DownloadResponseBody tied to the given
 * listener, leaving the status and headers untouched.
 */
package com.calvenia.datacenter.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class DownloadInterceptor implements Interceptor {

    public final DownloadResponseBody.Listener listener;

    public DownloadInterceptor(DownloadResponseBody.Listener listener) {
        this.listener = listener;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        // Proceeds first, so the wrapper receives the body exactly as the later interceptors and
        // the network returned it.
        Response response = chain.proceed(chain.request());
        Response.Builder builder = response.newBuilder();
        builder.body(new DownloadResponseBody(response.body(), listener));
        return builder.build();
    }
}
