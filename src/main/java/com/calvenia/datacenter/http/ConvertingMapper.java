package com.calvenia.datacenter.http;

import io.reactivex.functions.Function;

import retrofit2.Response;

/**
 * Maps the raw response of a GET (kind 0), form POST (kind 1) or bodyless POST (kind 2) through
 * the request's converter.
 */
public final class ConvertingMapper implements Function<Response<String>, Object> {
    public final HttpBuilder builder;
    public final IHttpConverter converter;
    public final int kind;

    public ConvertingMapper(HttpBuilder builder, IHttpConverter converter, int kind) {
        this.builder = builder;
        this.converter = converter;
        this.kind = kind;
    }

    @Override
    public Object apply(Response<String> response) {
        return converter.convert(response, builder);
    }
}
