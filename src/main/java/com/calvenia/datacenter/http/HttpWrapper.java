package com.calvenia.datacenter.http;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IHttpHeader;

import io.reactivex.Single;

/**
 * Every request first waits until the request headers (device ids) are in place.
 */
public class HttpWrapper {
    public static Single wrap(Single request) {
        return CentralHub.get(IHttpHeader.class).prepareHeaders().flatMap(ready -> request);
    }
}
