package com.calvenia.core.utils;

/**
 * App folders, filled in on first use.
 */
public class PathUtil {
    public static String installPath;
    public static String downloadPath;
}
