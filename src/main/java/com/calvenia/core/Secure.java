/*
 * Encrypts and decrypts whole byte arrays with AES/ECB/PKCS5Padding under one fixed key. Both
 * public methods go through run, which makes a fresh Cipher for each call and wraps any failure in
 * CryptoException.
 */
package com.calvenia.core;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric body cipher shared with the API server: AES (ECB, PKCS5 padding) under the app key.
 */
public class Secure {
    /**
     * The key is the UTF-8 bytes of this string. AES accepts only 16, 24 or 32 key bytes; any
     * other length makes init fail.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("Pulseglow.Flow#1".getBytes(StandardCharsets.UTF_8), "AES");

    public static byte[] encryptBytes(byte[] data) throws CryptoException {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decryptBytes(byte[] data) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any exception is caught here, for example bad padding when decrypting data made
            // under another key. It is kept as the cause.
            throw new CryptoException(e);
        }
    }

    public static class CryptoException extends Exception {
        public CryptoException(Throwable cause) {
            super(cause);
        }
    }
}
