package com.calvenia.centralhub;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Service locator: each service interface is registered once with its implementation at the
 * start, and looked up by its interface. get and getService are the same lookup.
 */
public final class CentralHub {
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        return (T) services.get(type);
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }
}
