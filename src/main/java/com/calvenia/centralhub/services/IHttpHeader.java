package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

/**
 * Request headers: prepareHeaders succeeds once the device headers are in place.
 */
public interface IHttpHeader {
    SingleSubscribeOn prepareHeaders();
}
