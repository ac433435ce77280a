/*
 * Rewrites the path of tagged requests to the v2 API before they go on down the OkHttp chain;
 * other requests pass unchanged.
 */
package com.calvenia.datacenter.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For requests tagged APIV2, sends /api/x as /api/v2/x (same rule as HttpBuilder.getApiUrl).
 */
public class HttpAPIV2Interceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String path = url.encodedPath();
        // The /api/v2/ check stops a second rewrite to /api/v2/v2/.
        if (request.tag(APIV2.class) != null && path.startsWith("/api/") && !path.startsWith("/api/v2/")) {
            // substring(5) drops "/api/": /api/user/info becomes /api/v2/user/info.
            request = request.newBuilder().url(url.newBuilder().encodedPath("/api/v2/" + path.substring(5)).build()).build();
        }
        return chain.proceed(request);
    }

    public static class APIV2 {
    }
}
