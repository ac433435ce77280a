/*
 * Turns any emitted value into a Single that fails with the stored error, so it works as a flatMap
 * or resume function; kind 0 also logs the incoming value first.
 */
package com.calvenia.datacenter.repository;

import androidx.annotation.NonNull;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class ErrorRethrower implements Function {
    public final Throwable error;
    public final int kind;

    public ErrorRethrower(final int kind, @NonNull final Throwable error) {
        this.kind = kind;
        this.error = error;
    }

    @Override
    public final Object apply(@NonNull final Object incoming) {
        switch (kind) {
            case 0: {
                // Kind 0 casts the incoming value to Throwable and logs it under the
                // VerifyRepository tag, yet the returned Single still fails with the stored error
                // rather than the incoming one.
                CentralHub.get(ILogger.class)//
                        .error(VerifyRepository.class.getName(), //
                                "forceLogout exception", //
                                (Throwable) incoming);
                return Single.error(error);
            }
            default:
            return Single.error(error);
        }
    }
}
