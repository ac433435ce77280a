package com.calvenia.datacenter.http;

import com.calvenia.datacenter.http.exceptions.ApiException;

import retrofit2.Response;

/**
 * Turns a raw response into the value a request emits.
 */
public interface IHttpConverter<T> {
    Object convert(Response response, HttpBuilder builder) throws ApiException;
}
