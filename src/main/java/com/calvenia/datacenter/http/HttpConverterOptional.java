/*
 * Follows the same status, envelope and error path as HttpConverter, sharing its static helpers.
 * It differs by wrapping the data field in an Optional, so a successful call with null data still
 * emits a value.
 */
package com.calvenia.datacenter.http;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;

import retrofit2.Response;

public final class HttpConverterOptional<T> implements IHttpConverter<Optional<T>> {

    public final Class type;

    public HttpConverterOptional(Class type) {
        this.type = type;
    }

    @Override
    public final Object convert(Response response, HttpBuilder builder) throws ApiException {
        // step1：http code
        if (!response.isSuccessful()) {
            throw new ApiException(response.message() + "[" + builder.getApiUrl() + "]", 0, null);
        }

        String body = (String) response.body();

        // step2：解析response body
        HttpResponseBaseBean baseBean = (HttpResponseBaseBean) HttpConverter.parseResponse(new BodyGsonParser(body, 2), builder);

        // step3：错误回调
        if (!baseBean.isSuccess()) {
            HttpMethods.getInstance().onApiError(baseBean.getRet(), body, builder);
            throw HttpConverter.buildApiException(baseBean, body, builder);
        } else {
            HttpResponseBean responseBean = (HttpResponseBean)
                    HttpConverter.parseResponse(new RequestCallback(7,
                            this, body), builder);
            Object data = responseBean.getData();
            // Null data maps to the shared Optional.EMPTY; any non-null value, including an empty
            // list or string, is wrapped.
            if (data == null) {
                return Optional.EMPTY;
            }
            return new Optional<>(data);
        }
    }
}
