package com.calvenia.datacenter.http;

import androidx.annotation.Keep;

import com.calvenia.core.IGsonValidator;

/**
 * The whole response envelope; data has the type the envelope was parsed with. The envelope is
 * valid when its data is (for data beans that check themselves).
 */
@Keep
public class HttpResponseBean<T> extends HttpResponseBaseBean implements IGsonValidator {
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public boolean isValidFromGson() {
        return !(data instanceof IGsonValidator) || ((IGsonValidator) data).isValidFromGson();
    }
}
