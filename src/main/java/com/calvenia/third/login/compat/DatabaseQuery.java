/*
 * Opens a database helper inside a Single, so the open runs on whatever scheduler the Single is
 * subscribed on, then signals success.
 */
package com.calvenia.third.login.compat;

import com.calvenia.datacenter.db.BaseDatabaseHelper;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Kind 14: opens the helper's database and emits true.
 */
public final class DatabaseQuery implements SingleOnSubscribe<Boolean> {
    public final BaseDatabaseHelper helper;
    public final int kind;

    public DatabaseQuery(BaseDatabaseHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {
        // If open() throws, SingleCreate passes the exception to the subscriber as an error
        // instead.
        helper.open();
        emitter.onSuccess(true);
    }
}
