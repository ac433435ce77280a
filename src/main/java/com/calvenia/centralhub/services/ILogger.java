package com.calvenia.centralhub.services;

/**
 * Logging by level; log is the plain (info) level.
 */
public interface ILogger {
    void log(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg, Throwable throwable);
}
