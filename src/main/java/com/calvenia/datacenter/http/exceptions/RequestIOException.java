package com.calvenia.datacenter.http.exceptions;

import java.io.IOException;

/**
 * A request that failed in transport (server down, connection lost, timeout).
 */
public class RequestIOException extends IOException {
    public RequestIOException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
