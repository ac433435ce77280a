package com.calvenia.datacenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide data: the extra request headers (machine code, OAID) and the optional modules.
 */
public final class DataCenter {
    public static DataCenter instance;

    public final Map<String, String> headers = new ConcurrentHashMap<>();

    public List<BaseModule> modules;

    public static DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }
}
