/*
 * Collects the settings for one API call and turns them into an RxJava Single. execute first
 * refreshes the API v2 flag from the server config. It then picks an ApiService call by httpMethod
 * and by whether params is set, attaching timeout, v2, crypto and header tags and an optional auth
 * token, and maps the response through the given IHttpConverter on the IO scheduler.
 * createApiService picks one of three clients: a cached full client with the header, crypto and
 * other interceptors, a cached minimal client, or a freshly built download client carrying this
 * builder's listener. The cached services live on the HttpMethods singleton and are shared by
 * every builder.
 */
package com.calvenia.datacenter.http;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.http.exceptions.RequestIOException;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpBuilder {
    public final String url;
    /**
     * When false, no Header tag is attached to the request for HttpHeaderInterceptor.
     */
    public boolean headerEnabled = true;
    /**
     * When true, POST calls send the SelfInfoProxy token as the authorization header; GET never
     * sends it.
     */
    public boolean authEnabled = true;
    @HTTPMethod
    public int httpMethod = HTTPMethod.POST;
    public boolean logEnabled = false;
    public HashMap<String, Object> params;
    /**
     * Passed as a CallTimeout tag, and null adds no tag. Only the call timeout is ever tagged:
     * execute always passes null for the connect, read and write tags.
     */
    public Integer callTimeout;
    /**
     * Has three states: null adds no Crypto tag, while true or false adds a tag with that flag.
     * HttpCryptoInterceptor encrypts only when the tag holds true.
     */
    public Boolean crypto;
    /**
     * createApiService checks this before useDownloadClient, so if both are set the minimal client
     * wins.
     */
    public boolean useMinimalClient = false;
    public boolean useDownloadClient = false;
    public DownloadResponseBody.Listener listener;
    /**
     * refreshApiV2Flag overwrites this at the start of every execute, so a value set by hand only
     * affects getApiUrl calls made before execute.
     */
    public boolean apiV2 = false;

    public HttpBuilder(String url) {
        this.url = url;
    }

    /**
     * Walks the cause chain and returns the first RequestIOException, or null when the chain ends
     * without one; e must be non-null. For example, a RuntimeException wrapping an IOException
     * that wraps a RequestIOException returns the innermost exception after two recursive steps.
     */
    public static RequestIOException findRequestIOException(Throwable e) {
        if (e instanceof RequestIOException) {
            return (RequestIOException) e;
        }
        Throwable cause = e.getCause();
        if (cause == null) {
            return null;
        }
        return findRequestIOException(cause);
    }

    /**
     * Returns a raw Single whose emitted type the converter decides. The v2 flag is refreshed
     * first so that the APIV2 tag and later getApiUrl calls reflect the current server config.
     */
    public final Single execute(IHttpConverter converter) {
        refreshApiV2Flag();
        switch (httpMethod) {
            case HTTPMethod.GET: {
                // GET carries no authorization, whatever authEnabled says.
                Single<Response<String>> single = createApiService().get(
                        callTimeout == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.of(callTimeout.intValue()),
                        null, null, null,
                        apiV2 ? new HttpAPIV2Interceptor.APIV2() : null,
                        crypto == null ? null : new HttpCryptoInterceptor.Crypto(crypto.booleanValue()),
                        headerEnabled ? new HttpHeaderInterceptor.Header() : null, url);
                // ConvertingMapper and ErrorResumeFunction both receive this builder, and
                // subscribeOn moves the network call onto the IO scheduler.
                return HttpWrapper.wrap(single
                        .map(new ConvertingMapper(this, converter, 0))
                        .onErrorResumeNext(new ErrorResumeFunction(this, 0))
                        .subscribeOn(Schedulers.io()));
            }
            case HTTPMethod.POST: {
                // Any non-null params map, even an empty one, selects the form-encoded call; null
                // sends a bodyless POST.
                if (params != null) {
                    ApiService service = createApiService();
                    HttpTimeoutInterceptor.Timeout.CallTimeout timeout = callTimeout == null ? null
                            : HttpTimeoutInterceptor.Timeout.CallTimeout.of(callTimeout.intValue());
                    CommonRepository.getInstance();
                    // The v2 tag here reads the config directly instead of apiV2, which
                    // refreshApiV2Flag has just set from the same source.
                    Single<Response<String>> single = service.postForm(timeout,
                            null, null, null,
                            ServerConfigProxy.getInstance().config.getData().isApiV2() ? new HttpAPIV2Interceptor.APIV2() : null,
                            crypto == null ? null : new HttpCryptoInterceptor.Crypto(crypto.booleanValue()),
                            headerEnabled ? new HttpHeaderInterceptor.Header() : null,
                            authEnabled ? SelfInfoProxy.getInstance().token : null, url, params);
                    return HttpWrapper.wrap(single
                            .map(new ConvertingMapper(this, converter, 1))
                            .onErrorResumeNext(new ErrorResumeFunction(this, 0))
                            .subscribeOn(Schedulers.io()));
                }
                Single<Response<String>> single = createApiService().post(
                        callTimeout == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.of(callTimeout.intValue()),
                        null, null, null,
                        apiV2 ? new HttpAPIV2Interceptor.APIV2() : null,
                        crypto == null ? null : new HttpCryptoInterceptor.Crypto(crypto.booleanValue()),
                        headerEnabled ? new HttpHeaderInterceptor.Header() : null,
                        authEnabled ? SelfInfoProxy.getInstance().token : null, url);
                return HttpWrapper.wrap(single
                        .map(new ConvertingMapper(this, converter, 2))
                        .onErrorResumeNext(new ErrorResumeFunction(this, 0))
                        .subscribeOn(Schedulers.io()));
            }
            default:
                // The IntDef is checked only at compile time, so any other int reaches this branch
                // and fails the Single with an Error instead of throwing.
                return Single.error(new Error("Unsupported http method: " + httpMethod));
        }
    }

    /**
     * Rewrites a path to its v2 form when apiV2 is set. For example, '/api/user/info' becomes
     * '/api/v2/user/info', because substring(5) drops the five characters of '/api/'. Paths
     * already under /api/v2/, or not under /api/, come back unchanged.
     */
    public final String getApiUrl() {
        if (apiV2 && !url.startsWith("/api/v2/") && url.startsWith("/api/")) {
            return "/api/v2/" + url.substring(5);
        }
        return url;
    }

    /**
     * Returns the Retrofit service for this builder's client choice. The minimal and full services
     * are built once and stored on HttpMethods, so baseUrl and the channel info are read only on
     * first use. The download service is rebuilt on every call because it captures this builder's
     * listener.
     */
    public final ApiService createApiService() {
        if (useMinimalClient) {
            HttpMethods methods = HttpMethods.getInstance();
            if (methods.minimalApiService == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.addInterceptor(new HttpTimeoutInterceptor());
                // OkHttp treats 0 as no limit, so the call and write phases are unbounded, while
                // connect and read keep OkHttp's defaults.
                builder.callTimeout(0L, TimeUnit.MILLISECONDS);
                builder.writeTimeout(0L, TimeUnit.MILLISECONDS);
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                retrofitBuilder.callFactory(new CallFactoryProxy(builder.build()));
                retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
                retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                if (!TextUtils.isEmpty(methods.baseUrl)) {
                    retrofitBuilder.baseUrl(methods.baseUrl);
                }
                methods.minimalApiService = retrofitBuilder.build().create(ApiService.class);
            }
            return methods.minimalApiService;
        } else if (useDownloadClient) {
            HttpMethods methods = HttpMethods.getInstance();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new HttpTimeoutInterceptor());
            builder.addInterceptor(new DownloadInterceptor(listener));
            builder.callTimeout(0L, TimeUnit.MILLISECONDS);
            builder.readTimeout(0L, TimeUnit.MILLISECONDS);
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.callFactory(new CallFactoryProxy(builder.build()));
            // No scalars converter is added; downloadStream returns ResponseBody, which Retrofit
            // handles with its built-in converter.
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            if (!TextUtils.isEmpty(methods.baseUrl)) {
                retrofitBuilder.baseUrl(methods.baseUrl);
            } else {
                // Retrofit will not build without a base URL, so a fixed host is used instead;
                // absolute @Url values replace it anyway.
                retrofitBuilder.baseUrl("https://www.baidu.com");
            }
            return retrofitBuilder.build().create(ApiService.class);
        }
        HttpMethods methods = HttpMethods.getInstance();
        if (methods.apiService == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Application interceptors see the request in the order they are added and the
            // response in reverse order. HttpCryptoInterceptor therefore encrypts the body after
            // the earlier interceptors have shaped the request, and decrypts the response before
            // they see it.
            builder.addInterceptor(new HttpHeaderInterceptor(
                    CentralHub.get(IConfigProvider.class).getChannelInfo().getChannelCode(),
                    CentralHub.get(IConfigProvider.class).getPlatformInfo().getPlatform()));
            builder.addInterceptor(new HttpTimeoutInterceptor());
            builder.addInterceptor(new HttpAPIV2Interceptor());
            builder.addInterceptor(new HttpRequestIOExceptionInterceptor());
            builder.addInterceptor(new HttpSecureInterceptor());
            builder.addInterceptor(new HttpCryptoInterceptor());
            builder.addInterceptor(new HttpServerTimeInterceptor());
            // Sets a default call limit of 10000 ms (10 s), and leaves connect, read and write
            // unbounded at 0.
            builder.callTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.connectTimeout(0L, TimeUnit.MILLISECONDS);
            builder.readTimeout(0L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(0L, TimeUnit.MILLISECONDS);
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.callFactory(new CallFactoryProxy(builder.build()));
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            if (!TextUtils.isEmpty(methods.baseUrl)) {
                retrofitBuilder.baseUrl(methods.baseUrl);
            }
            methods.apiService = retrofitBuilder.build().create(ApiService.class);
        }
        return methods.apiService;
    }

    /**
     * Copies the v2 switch from ServerConfigProxy's current config into apiV2; execute calls this
     * before anything else.
     */
    public final void refreshApiV2Flag() {
        CommonRepository.getInstance();
        apiV2 = ServerConfigProxy.getInstance().config.getData().isApiV2();
    }

    /**
     * 指定响应类型
     *
     * @param type 类型
     */
    public final Single executeAs(Class type) {
        // Uses HttpConverter, which checks the HTTP status and the envelope's success flag and
        // then emits the data field.
        return execute(new HttpConverter<>(type));
    }

    /**
     * 指定 Optional 响应类型
     *
     * @param type 类型
     */
    public final Single executeOptional(Class type) {
        // HttpConverterOptional emits Optional.EMPTY for null data, because an RxJava 2 Single
        // cannot emit null.
        return execute(new HttpConverterOptional<>(type));
    }

    /**
     * A source-retention IntDef: lint checks assignments to httpMethod, but nothing is enforced at
     * run time.
     */
    @IntDef({HTTPMethod.GET, HTTPMethod.POST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HTTPMethod {
        int GET = 0;
        int POST = 1;
    }
}
