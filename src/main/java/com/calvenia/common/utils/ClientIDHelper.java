package com.calvenia.common.utils;

/**
 * Holds the client id (machine code) once read.
 */
public class ClientIDHelper {
    public static ClientIDHelper instance;
    public String clientId;
}
