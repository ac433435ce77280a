/*
 * Carries one int state, fixed at construction.
 */
package com.calvenia.datacenter.event;

public final class ServersLoadingStateChangedEvent {
    public final int state;

    public ServersLoadingStateChangedEvent(int state) {
        this.state = state;
    }
}
