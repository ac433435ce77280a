package com.calvenia.datacenter.base;

import org.greenrobot.eventbus.EventBus;

/**
 * Owner of an event bus that its events are posted on.
 */
public interface EventDispatcher {
    EventBus getEventBus();
}
