package com.calvenia.datacenter.proxy;

/**
 * Base of the proxies that keep a cached value in MMKV.
 */
public class BaseProxy {
}
