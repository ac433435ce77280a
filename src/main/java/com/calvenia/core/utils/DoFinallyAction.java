package com.calvenia.core.utils;

import io.reactivex.functions.Action;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Kind 3: at the end of a download, locks its progress so no more is passed on.
 */
public final class DoFinallyAction implements Action {
    public final AtomicBoolean locked;
    public final int kind;

    public DoFinallyAction(AtomicBoolean locked, int kind) {
        this.locked = locked;
        this.kind = kind;
    }

    @Override
    public final void run() {
        locked.set(true);
    }
}
