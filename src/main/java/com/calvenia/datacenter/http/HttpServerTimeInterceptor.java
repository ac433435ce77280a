/*
 * Checks each response for the servertime header once the rest of the chain returns.
 */
package com.calvenia.datacenter.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Feeds the server clock (response header servertime, epoch ms) to HttpMethods.
 */
public class HttpServerTimeInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String serverTime = response.header("servertime");
        // Without the header the last offset stays; a non-numeric value makes parseLong throw.
        if (serverTime != null) {
            HttpMethods.getInstance().setServerTime(Long.parseLong(serverTime));
        }
        return response;
    }
}
