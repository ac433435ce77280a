/*
 * Catches IOExceptions from the rest of the OkHttp chain and rethrows each one wrapped, keeping
 * the original as cause and message.
 */
package com.calvenia.datacenter.http;

import com.calvenia.datacenter.http.exceptions.DecryptException;
import com.calvenia.datacenter.http.exceptions.EncryptException;
import com.calvenia.datacenter.http.exceptions.RequestIOException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Marks transport failures (not crypto failures) as RequestIOException.
 */
public class HttpRequestIOExceptionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (EncryptException | DecryptException e) {
            throw e;
        } catch (IOException e) {
            throw new RequestIOException(e);
        }
    }
}
