/*
 * Turns a Retrofit Response<String> into the data field of the API envelope, or into an
 * ApiException. convert checks the HTTP status, then parses the body once as a base bean to read
 * the success flag and ret code, and notifies HttpMethods when a call fails. On success it parses
 * the body a second time, through a RequestCallback tied to this converter, to get the data.
 * parseResponse and buildApiException are static so that HttpConverterOptional shares the same
 * parsing and error rules.
 */
package com.calvenia.datacenter.http;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.IGsonValidator;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.google.gson.JsonSyntaxException;
import com.pulseglow.flow.R;

import retrofit2.Response;

public class HttpConverter<T> implements IHttpConverter<T> {

    public final Class type;

    public HttpConverter(Class type) {
        this.type = type;
    }

    /**
     * Runs the given parser and turns three cases into ApiException code -3, with the API URL in
     * the message: a JSON syntax error, a null result, or a bean whose IGsonValidator check fails.
     * Any other exception propagates unchanged.
     */
    public static Object parseResponse(GsonConverter converter, HttpBuilder builder) throws ApiException {
        Object bean;
        // step1：解析response body
        try {
            bean = converter.parse();
        } catch (JsonSyntaxException e) {
            throw new ApiException(I18nUtil.format(Utils.getApp().getString(R.string.datacenter_http_response_format_error), builder.getApiUrl()),
                    -3, null);
        }
        if (bean == null
                || (bean instanceof IGsonValidator && !((IGsonValidator) bean).isValidFromGson())) {
            throw new ApiException(I18nUtil.format(Utils.getApp().getString(R.string.datacenter_http_response_format_error), builder.getApiUrl()),
                    -3, null);
        }
        return bean;
    }

    /**
     * Builds the exception for a failed envelope but does not throw it. Only ret 107 triggers a
     * second parse, which carries the envelope's data as extra data; every other ret gets null
     * extra data. The message comes from getCodeMessage, which also receives the server's msg.
     */
    public static ApiException buildApiException(HttpResponseBaseBean baseBean, String body, HttpBuilder builder) throws ApiException {
        // 解析错误码
        Object extraData = null;
        if (baseBean.getRet() == 107) {
            HttpResponseBean responseBean = (HttpResponseBean) parseResponse(new BodyGsonParser(body, 1), builder);
            extraData = responseBean.getData();
        }
        String msg = HttpResponseBaseBean.getCodeMessage(baseBean.getRet(), baseBean.getMsg());
        return new ApiException(msg, baseBean.getRet(), extraData);
    }

    @Override
    public final Object convert(Response response, HttpBuilder builder) throws ApiException {
        // step1：http code
        if (!response.isSuccessful()) {
            // A non-2xx status becomes code 0, with the HTTP reason phrase plus the API URL as the
            // message, before the body is read at all.
            throw new ApiException(response.message() + "[" + builder.getApiUrl() + "]", 0, null);
        }

        String body = (String) response.body();

        // step2：解析response body
        HttpResponseBaseBean baseBean = (HttpResponseBaseBean) parseResponse(new BodyGsonParser(body, 0), builder);

        // step3：错误回调
        if (!baseBean.isSuccess()) {
            // The error hook runs before the exception is built, so it sees every failed ret,
            // including 107.
            HttpMethods.getInstance().onApiError(baseBean.getRet(), body, builder);
            throw buildApiException(baseBean, body, builder);
        } else {
            HttpResponseBean responseBean = (HttpResponseBean)
                    parseResponse(new RequestCallback(6,
                            this, body), builder);
            return responseBean.getData();
        }
    }

    public interface GsonConverter<T> {
        Object parse();
    }
}
