package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.base.EventDispatcher;

/**
 * ServersManager's link to the VPN repository: loading-state changes are posted on the
 * dispatcher's bus.
 */
public class VpnServersListener {
    public final EventDispatcher dispatcher;

    public VpnServersListener(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
