package com.calvenia.datacenter.http;

/**
 * Formats HTTP log text.
 */
public class HttpLogInterceptor {
    /**
     * Puts the message on its own lines below the log header.
     */
    public static String formatMessage(String message) {
        return "\n" + message;
    }
}
