package com.calvenia.datacenter.http.exceptions;

/**
 * A failed API call: the server's ret (0 for an HTTP error status, -3 for a body that cannot be
 * read) with its message, and for ret 107 the data the server sent along.
 */
public class ApiException extends RuntimeException {
    public final int code;
    public final Object data;

    public ApiException(String msg, int code, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
