package com.calvenia.centralhub.services;

/**
 * Crash reporting: a user id and user values travel with every reported exception.
 */
public interface ICrashReport {
    void setUserId(String userId);

    void putUserData(String key, String value);

    void postException(Exception e);
}
