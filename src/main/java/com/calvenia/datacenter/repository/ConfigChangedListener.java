package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.base.EventDispatcher;

/**
 * Lets the config proxies post their change events on the owning repository's bus.
 */
public class ConfigChangedListener {
    public EventDispatcher dispatcher;
}
