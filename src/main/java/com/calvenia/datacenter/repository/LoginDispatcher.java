/*
 * Keeps a duplicate-free list of login listeners and calls each one, in the order added, on login
 * or logout.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

import java.util.ArrayList;

/**
 * Tells its listeners when VerifyRepository logs in (with the self info) or out. Main thread only.
 */
public final class LoginDispatcher {
    public final ArrayList<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        // Duplicates are detected with equals, so re-adding the same listener has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatchLogin(InfoBean info) {
        // Iterates over a copy, so a listener may change the list during dispatch without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onLogin(info);
        }
    }

    public void dispatchLogout() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onLogout();
        }
    }

    public interface Listener {
        void onLogin(InfoBean info);

        void onLogout();
    }
}
