package com.calvenia.core.utils;

import java.util.Locale;

/**
 * Fills a localized pattern (String.format syntax) with its arguments.
 */
public class I18nUtil {
    public static String format(String pattern, Object... args) {
        return String.format(Locale.getDefault(), pattern, args);
    }
}
