/*
 * Prepares the shared HTTP identity headers once and lets callers wait for them, with the loading
 * logic in HttpHeaderStateCallback. The instance holds the load state and the emitters waiting on
 * it, and prepareHeaders returns a Single that completes with true once the headers are ready.
 */
package com.calvenia.common.services;

import app.callback.CallbackDispatcher;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.IToast;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

public class HttpHeaderImpl implements IHttpHeader {
    public static HttpHeaderImpl instance;
    /**
     * Subscribers that arrived while a load was running; the callback drains this list on success
     * or failure.
     */
    public final LinkedList<SingleEmitter<Boolean>> pendingEmitters;
    // 0: idle, 1: loading, 2: ready
    public int state;

    public HttpHeaderImpl() {
        state = 0;
        pendingEmitters = new LinkedList<>();
        // Starts the first load at construction; success is ignored and a failure goes to the
        // toast dispatcher, after which state is back at 0 so a later prepareHeaders call loads
        // again.
        SingleSubscribeOn on = prepareHeaders();
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(on);
        IToast toast = CentralHub.getService(IToast.class);
        proxy.subscribe(Functions.emptyConsumer(), new CallbackDispatcher(toast, 13));
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    @Override
    public SingleSubscribeOn prepareHeaders() {
        // Subscribing on the main thread runs the state check and queueing there.
        return new SingleSubscribeOn(new SingleCreate(new HttpHeaderStateCallback(this, 0)), AndroidSchedulers.mainThread());
    }
}
