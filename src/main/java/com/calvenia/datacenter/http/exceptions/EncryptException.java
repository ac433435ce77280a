package com.calvenia.datacenter.http.exceptions;

import java.io.IOException;

/**
 * The request body could not be encrypted.
 */
public class EncryptException extends IOException {
    public EncryptException(Exception cause) {
        super(cause);
    }
}
