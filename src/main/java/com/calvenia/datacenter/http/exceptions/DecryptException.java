package com.calvenia.datacenter.http.exceptions;

import com.calvenia.core.Secure;

import java.io.IOException;

/**
 * The response body could not be decrypted.
 */
public class DecryptException extends IOException {
    public DecryptException(Secure.CryptoException cause) {
        super(cause);
    }
}
