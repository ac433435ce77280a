package com.calvenia.uikit.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Album helpers; counter numbers the pictures handled.
 */
public final class AlbumUtil {
    public static AtomicInteger counter = new AtomicInteger();
}
