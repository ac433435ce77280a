package com.calvenia.datacenter.http.modules;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request counter, read where pings and downloads are built.
 */
public class Api {
    public static AtomicInteger requestCounter = new AtomicInteger();
}
