package com.calvenia.core;

/**
 * A Gson bean that can tell whether the parsed JSON gave it every value it needs.
 */
public interface IGsonValidator {
    boolean isValidFromGson();
}
