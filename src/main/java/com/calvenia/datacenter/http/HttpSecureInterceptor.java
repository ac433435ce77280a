package com.calvenia.datacenter.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the server with header "crypto: true" that a request tagged with an enabled Crypto wants
 * its answer encrypted, which a bodyless request could not show otherwise.
 */
public class HttpSecureInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpCryptoInterceptor.Crypto crypto = request.tag(HttpCryptoInterceptor.Crypto.class);
        if (crypto == null || !crypto.enabled) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("crypto", "true").build());
    }
}
