package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.base.EventDispatcher;

import org.greenrobot.eventbus.EventBus;

/**
 * A repository posts its events on its own bus.
 */
public class BaseRepository implements EventDispatcher {
    private final EventBus eventBus = new EventBus();

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }
}
