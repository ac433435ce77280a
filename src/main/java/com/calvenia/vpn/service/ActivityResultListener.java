package com.calvenia.vpn.service;

import android.app.Activity;

import io.reactivex.SingleEmitter;

/**
 * Receives the activity a task ran with and emits it as the result.
 */
public final class ActivityResultListener {
    public final SingleEmitter emitter;

    public ActivityResultListener(SingleEmitter emitter) {
        this.emitter = emitter;
    }

    /**
     * A null activity (none in front) reaches the emitter as an error.
     */
    public void onActivity(Activity activity) {
        emitter.onSuccess(activity);
    }
}
