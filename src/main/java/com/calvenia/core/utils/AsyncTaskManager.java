package com.calvenia.core.utils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;

/**
 * One serial queue on the main thread. A task is a Callable returning a Single; the tasks are
 * called and subscribed one after another in the order they were scheduled, and each result is
 * relayed to the subscriber of the Single that schedule/submit returned. A task that waits (such
 * as a request parked until the install check has run) does not hold up the ones behind it.
 */
public final class AsyncTaskManager {
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private boolean running;

    public SingleSubscribeOn schedule(Callable callable) {
        SingleCreate<Object> create = new SingleCreate<>(emitter -> {
            queue.add(() -> run(callable, emitter));
            if (!running) {
                next();
            }
        });
        return new SingleSubscribeOn<>(create, AndroidSchedulers.mainThread());
    }

    public SingleSubscribeOn submit(Callable callable) {
        return schedule(callable);
    }

    private void next() {
        Runnable task = queue.poll();
        running = task != null;
        if (task != null) {
            task.run();
        }
    }

    private void run(Callable callable, SingleEmitter<Object> emitter) {
        Single<Object> source;
        try {
            source = (Single<Object>) callable.call();
        } catch (Exception e) {
            emitter.tryOnError(e);
            next();
            return;
        }
        source.observeOn(AndroidSchedulers.mainThread()).subscribe((value, error) -> {
            if (error != null) {
                emitter.tryOnError(error);
            } else {
                emitter.onSuccess(value);
            }
        });
        next();
    }
}
