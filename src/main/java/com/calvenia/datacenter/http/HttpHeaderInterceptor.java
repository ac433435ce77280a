/*
 * Adds the identifying headers to tagged requests in the OkHttp chain; each header() call replaces
 * any earlier value of the same name, so a request never carries two copies.
 */
package com.calvenia.datacenter.http;

import com.calvenia.datacenter.DataCenter;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For requests tagged Header, adds the channel and platform headers and DataCenter's headers
 * (device ids). The authorization header comes from ApiService's own parameter.
 */
public class HttpHeaderInterceptor implements Interceptor {
    public final String channelCode;
    public final String platform;

    public HttpHeaderInterceptor(String channelCode, String platform) {
        this.channelCode = channelCode;
        this.platform = platform;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.tag(Header.class) == null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder()
                .header("channel", channelCode)
                .header("platform", platform);
        // Runs after channel and platform, so a DataCenter header with either name overrides them;
        // the map is read anew for each request, so changes reach the next call.
        for (Map.Entry<String, String> header : DataCenter.getInstance().headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }

    public static class Header {
    }
}
