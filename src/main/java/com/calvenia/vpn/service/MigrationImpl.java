package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.IMigration;
import com.calvenia.core.Optional;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.LinkedList;

/**
 * migrate() emits Optional.EMPTY once ready; callers before that wait in pendingEmitters until
 * RepositoryTask(23) marks it ready and releases them (both on the main thread).
 */
public class MigrationImpl implements IMigration {
    public static MigrationImpl instance;
    public boolean ready;
    public final LinkedList<SingleEmitter> pendingEmitters = new LinkedList<>();

    public static MigrationImpl getInstance() {
        if (instance == null) {
            instance = new MigrationImpl();
        }
        return instance;
    }

    @Override
    public Single migrate() {
        return new SingleSubscribeOn<>(new SingleCreate<>(emitter -> {
            if (ready) {
                emitter.onSuccess(Optional.EMPTY);
            } else {
                pendingEmitters.add(emitter);
            }
        }), AndroidSchedulers.mainThread());
    }
}
