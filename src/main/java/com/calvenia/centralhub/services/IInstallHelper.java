package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

/**
 * First-install state and the install check that other work can wait for.
 */
public interface IInstallHelper {
    boolean isFirstInstall();

    default boolean isNewInstall() {
        return isFirstInstall();
    }

    SingleSubscribeOn runAfterInstallCheck(SingleSubscribeOn source);

    SingleSubscribeOn checkInstall();
}
