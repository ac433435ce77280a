/*
 * Drives the header load for HttpHeaderImpl as three roles chosen by type: the Single source that
 * checks the shared state, the success consumer that stores the ids, and the failure consumer. A
 * first subscriber starts migration followed by the device-id lookup; subscribers arriving
 * meanwhile are queued, and all queued ones are completed together. For example, two subscribers
 * during a load both get true when it finishes, and a third later one gets true at once without
 * reloading.
 */
package com.calvenia.common.services;

import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IMigration;
import com.calvenia.datacenter.DataCenter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.util.ArrayList;
import java.util.LinkedList;

public final class HttpHeaderStateCallback implements SingleOnSubscribe, Consumer {
    /**
     * HttpHeaderImpl passes 0 for the source role; the load chain uses 1 for success and 2 for
     * failure, and accept treats every value other than 1 as failure.
     */
    public final int type;
    public final HttpHeaderImpl headerImpl;

    public HttpHeaderStateCallback(HttpHeaderImpl headerImpl, int type) {
        this.type = type;
        this.headerImpl = headerImpl;
    }

    @Override
    public void accept(Object o) {
        switch (type) {
            case 1: {
                // The mapped result is an array holding the machine code at index 0 and the OAID
                // at index 1.
                Object[] ids = (Object[]) o;
                HttpHeaderImpl impl = headerImpl;
                LinkedList<SingleEmitter<Boolean>> pending = impl.pendingEmitters;
                String machineCode = (String) ids[0];
                String oaid = (String) ids[1];
                // Null or empty ids are skipped, so the header keeps whatever value it already
                // had.
                if (!TextUtils.isEmpty(machineCode))
                    DataCenter.getInstance().headers.put("machinecode", machineCode);
                if (!TextUtils.isEmpty(oaid))
                    DataCenter.getInstance().headers.put("oaid", oaid);
                impl.state = 2;
                // Copies and clears the list before emitting, so callbacks that subscribe again
                // cannot change the list while it is being iterated.
                ArrayList<SingleEmitter<Boolean>> emitters = new ArrayList<>(pending);
                pending.clear();
                for (SingleEmitter<Boolean> emitter : emitters) {
                    emitter.onSuccess(Boolean.TRUE);
                }
            }
            break;
            default: {
                Throwable throwable = (Throwable) o;
                HttpHeaderImpl impl = headerImpl;
                // Resetting to idle lets the next subscriber start a fresh load; every waiting
                // emitter receives the same throwable.
                impl.state = 0;
                LinkedList<SingleEmitter<Boolean>> pending = impl.pendingEmitters;
                ArrayList<SingleEmitter<Boolean>> emitters = new ArrayList<>(pending);
                pending.clear();
                for (SingleEmitter<Boolean> emitter : emitters) {
                    emitter.onError(throwable);
                }
            }
            break;
        }
    }

    @Override
    public void subscribe(SingleEmitter singleEmitter) {
        HttpHeaderImpl impl = headerImpl;
        LinkedList<SingleEmitter<Boolean>> pendingEmitters = impl.pendingEmitters;
        switch (impl.state) {
            case 0: {
                pendingEmitters.add(singleEmitter);
                // State becomes loading before the chain is subscribed, so any subscriber arriving
                // before it finishes is queued instead of starting a second load.
                impl.state = 1;
                SingleObserveOn on = new SingleObserveOn<>(CentralHub.getService(IMigration.class).migrate(),
                        AndroidSchedulers.mainThread());
                SingleFlatMap map = new SingleFlatMap<>(on, new DeviceIdsFunction(27));
                // Migration must finish before the device ids are fetched, since the lookup is
                // flat-mapped onto its result.
                AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(map).subscribe(new HttpHeaderStateCallback(impl, 1), new HttpHeaderStateCallback(impl, 2));
            }
            break;
            case 1: {
                pendingEmitters.add(singleEmitter);
            }
            break;
            case 2: {
                // Headers are already stored, so this subscriber is completed immediately.
                singleEmitter.onSuccess(Boolean.TRUE);
            }
            break;
        }
    }
}
