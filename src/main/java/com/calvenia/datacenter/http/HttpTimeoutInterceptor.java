/*
 * Reads the timeout tags off each request and, for each one present, swaps in a chain with that
 * timeout before proceeding; absent tags keep the client's own values. Tags are looked up by their
 * exact class, so each must be stored under its subclass's own class.
 */
package com.calvenia.datacenter.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies a request's ConnectTimeout, ReadTimeout and WriteTimeout tags. CallTimeout is applied
 * where the call is created (CallFactoryProxy).
 */
public class HttpTimeoutInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Timeout.ConnectTimeout connect = request.tag(Timeout.ConnectTimeout.class);
        Timeout.ReadTimeout read = request.tag(Timeout.ReadTimeout.class);
        Timeout.WriteTimeout write = request.tag(Timeout.WriteTimeout.class);
        // Each with...Timeout returns a new chain, so the result must be reassigned; a call whose
        // result is dropped changes nothing.
        if (connect != null) chain = chain.withConnectTimeout(connect.millis, TimeUnit.MILLISECONDS);
        if (read != null) chain = chain.withReadTimeout(read.millis, TimeUnit.MILLISECONDS);
        if (write != null) chain = chain.withWriteTimeout(write.millis, TimeUnit.MILLISECONDS);
        // Proceeds through the reassigned chain: a lone ReadTimeout(5000) tag gives a 5 s read
        // timeout while connect and write keep the client defaults.
        return chain.proceed(request);
    }

    /**
     * Per-request timeouts in milliseconds, passed as request tags.
     */
    public static class Timeout {
        public final int millis;

        public Timeout(int millis) {
            this.millis = millis;
        }

        public static class CallTimeout extends Timeout {
            public CallTimeout(int millis) {
                super(millis);
            }

            public static CallTimeout of(int millis) {
                return new CallTimeout(millis);
            }
        }

        public static class ConnectTimeout extends Timeout {
            public ConnectTimeout(int millis) {
                super(millis);
            }
        }

        public static class ReadTimeout extends Timeout {
            public ReadTimeout(int millis) {
                super(millis);
            }
        }

        public static class WriteTimeout extends Timeout {
            public WriteTimeout(int millis) {
                super(millis);
            }
        }
    }
}
