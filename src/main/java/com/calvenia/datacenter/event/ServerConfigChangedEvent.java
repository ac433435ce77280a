/*
 * Carries the ServerConfigBean it was given, in a final field that is not copied.
 */
package com.calvenia.datacenter.event;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;

public final class ServerConfigChangedEvent {
    public final ServerConfigBean config;

    public ServerConfigChangedEvent(ServerConfigBean config) {
        this.config = config;
    }
}
