/*
 * Declares the Retrofit endpoints the HTTP layer calls: a POST with no body, a POST with a raw
 * body, a form-encoded POST, a GET, a HEAD and a streamed GET. Each takes its full target through
 * @Url, plus nullable @Tag objects that ride on the OkHttp request so that interceptors can read
 * them back with request.tag(...); HttpCryptoInterceptor, for example, reads the Crypto tag to
 * decide whether to encrypt. Results come wrapped in Single<Response<...>>, so a non-2xx status
 * arrives as a value rather than an error, and the converters check isSuccessful themselves.
 */
package com.calvenia.datacenter.http;

import androidx.annotation.Nullable;

import io.reactivex.Single;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public interface ApiService {
    @POST
    Single<Response<String>> post(
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
            @Tag @Nullable HttpAPIV2Interceptor.APIV2 APIV2,
            @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
            @Tag @Nullable HttpHeaderInterceptor.Header header,
            @Header("authorization") String authorization,
            @Url String url);

    /**
     * Sends the caller's RequestBody as given. Unlike post and postForm, it has no authorization
     * header parameter.
     */
    @POST
    Single<Response<String>> postBody(
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
            @Tag @Nullable HttpAPIV2Interceptor.APIV2 APIV2,
            @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
            @Tag @Nullable HttpHeaderInterceptor.Header header,
            @Url String url,
            @Body RequestBody body);

    /**
     * Encodes each map entry as a form field. Retrofit rejects a null map, key or value, so
     * callers must strip nulls first. HttpBuilder routes here whenever params is non-null, even
     * when the map is empty.
     */
    @FormUrlEncoded
    @POST
    Single<Response<String>> postForm(
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
            @Tag @Nullable HttpAPIV2Interceptor.APIV2 APIV2,
            @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
            @Tag @Nullable HttpHeaderInterceptor.Header header,
            @Header("authorization") String authorization,
            @Url String url,
            @FieldMap HashMap<String, Object> map);

    /**
     * A plain GET with no authorization parameter; the scalars converter returns the body as a
     * String.
     */
    @GET
    Single<Response<String>> get(
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
            @Tag @Nullable HttpAPIV2Interceptor.APIV2 APIV2,
            @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
            @Tag @Nullable HttpHeaderInterceptor.Header header,
            @Url String url);

    /**
     * Returns Response<Void>, so only the status and headers are kept and no converter reads a
     * body.
     */
    @HEAD
    Single<Response<Void>> head(
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
            @Tag @Nullable HttpAPIV2Interceptor.APIV2 APIV2,
            @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
            @Tag @Nullable HttpHeaderInterceptor.Header header,
            @Url String url);

    @Streaming
    @GET
    Single<Response<ResponseBody>> downloadStream(
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
            @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
            @Tag @Nullable HttpAPIV2Interceptor.APIV2 APIV2,
            @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
            @Tag @Nullable HttpHeaderInterceptor.Header header,
            @Url String url);
}
