package com.calvenia.third.login.compat;

import androidx.core.util.Supplier;

import com.google.android.gms.tasks.Task;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Gets a play-services Task from the supplier when subscribed and passes its result or failure to
 * the emitter. kind 0 is the only kind.
 */
public final class TaskOnSubscribe implements SingleOnSubscribe<Object> {
    public final Supplier<?> supplier;
    public final int kind;

    public TaskOnSubscribe(Supplier<?> supplier, int kind) {
        this.supplier = supplier;
        this.kind = kind;
    }

    @Override
    public void subscribe(SingleEmitter<Object> emitter) {
        Task<?> task = (Task<?>) supplier.get();
        task.addOnSuccessListener(emitter::onSuccess).addOnFailureListener(emitter::tryOnError);
    }
}
