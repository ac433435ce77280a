/*
 * Collapses failures from a batch of parallel requests into one error. All consumers built for a
 * batch share one counter, and the emitter fails only on the failure that brings the count up to
 * the limit.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.core.Wrapper;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

public final class CountingErrorConsumer implements Consumer<Throwable> {
    public final int mode;
    public final Wrapper<Integer> counter;
    public final int limit;
    public final SingleEmitter<String> emitter;

    public CountingErrorConsumer(Wrapper<Integer> counter, int limit, SingleEmitter<String> emitter, int mode) {
        this.mode = mode;
        this.counter = counter;
        this.limit = limit;
        this.emitter = emitter;
    }

    // the error is passed on only once every request has failed
    @Override
    public final void accept(Throwable t) {
        switch (mode) {
            default:
               // With limit 3, the first two failures only increment the counter, and the third
               // calls onError with the third throwable.
               counter.value = counter.value + 1;
                if (counter.value >= this.limit) {
                    this.emitter.onError(t);
                }
                break;
            case 0:
                counter.value = counter.value + 1;
                if (counter.value >= this.limit) {
                    this.emitter.onError(t);
                }
                break;
        }
    }
}
