package com.calvenia.datacenter.http;

/**
 * The ping's name for ErrorResumeFunction: kind 0 resumes, kind 1 maps the response.
 */
public final class HttpResponseFunction extends ErrorResumeFunction {
    public HttpResponseFunction(HttpBuilder builder, int kind) {
        super(builder, kind);
    }
}
