/*
 * Gives each module one lazily built EventBus. Indexes must be added to indexes before the first
 * getEventBus call, because the bus is built once and later additions are ignored.
 */
package com.calvenia.datacenter;

import com.calvenia.datacenter.base.EventDispatcher;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * A feature module: its event bus is built once, under lock, from its subscriber indexes.
 */
public class BaseModule implements EventDispatcher {
    public volatile EventBus eventBus;

    public final Object lock = new Object();

    public final ArrayList<SubscriberInfoIndex> indexes = new ArrayList<>();

    @Override
    public EventBus getEventBus() {
        // Double-checked locking: the field is volatile, so a bus built by one thread is seen
        // whole by the others.
        if (eventBus == null) {
            synchronized (lock) {
                if (eventBus == null) {
                    // With these flags, subscriber exceptions are neither logged nor reposted as
                    // SubscriberExceptionEvent, and events with no subscriber pass silently.
                    EventBusBuilder builder = EventBus.builder()
                            .logSubscriberExceptions(false)
                            .logNoSubscriberMessages(false)
                            .sendSubscriberExceptionEvent(false);
                    for (SubscriberInfoIndex index : indexes) {
                        builder.addIndex(index);
                    }
                    eventBus = builder.build();
                }
            }
        }
        return eventBus;
    }
}
