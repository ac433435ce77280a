package com.calvenia.datacenter.http;

import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.exceptions.RequestIOException;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import retrofit2.Response;

/**
 * Kind 0 resumes a failed request: a RequestIOException in the cause chain is reported to the
 * HttpMethods listeners, then the error goes on. Kinds 1 (ping) and 3 (download) map a response:
 * an HTTP error status becomes ApiException code 0, otherwise the ping gives its url and the
 * download its body.
 */
public class ErrorResumeFunction implements Function {
    public final HttpBuilder builder;
    public final int kind;

    public ErrorResumeFunction(HttpBuilder builder, int kind) {
        this.builder = builder;
        this.kind = kind;
    }

    @Override
    public Object apply(Object o) {
        if (kind == 0) {
            Throwable t = (Throwable) o;
            RequestIOException e = HttpBuilder.findRequestIOException(t);
            if (e != null) {
                for (HttpMethods.Listener listener : HttpMethods.getInstance().listeners) {
                    listener.onRequestIOError(builder, e.getMessage());
                }
            }
            return Single.error(t);
        }
        Response response = (Response) o;
        if (!response.isSuccessful()) {
            throw new ApiException(response.message() + "[" + builder.getApiUrl() + "]", 0, null);
        }
        return kind == 3 ? response.body() : builder.url;
    }
}
