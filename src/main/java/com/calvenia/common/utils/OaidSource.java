/*
 * Emits the OAID for a Single, asking the MSA SDK only while helper.oaid is still null. A success
 * is cached in helper, so later subscriptions finish at once.
 */
package com.calvenia.common.utils;

import com.blankj.utilcode.util.Utils;
import com.bun.miitmdid.core.MdidSdkHelper;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Emits the OAID from the device's identifier service (MSA SDK); fails when the service cannot
 * give one.
 */
public final class OaidSource implements SingleOnSubscribe<String> {
    public final OAIDHelper helper;
    public final int kind;

    public OaidSource(OAIDHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) {
        // A cached value skips SDK initialisation entirely.
        if (helper.oaid != null) {
            emitter.onSuccess(helper.oaid);
            return;
        }
        // The callback succeeds only when the service reports support and gives a non-null OAID.
        // Any other answer fails the Single.
        int code = MdidSdkHelper.InitSdk(Utils.getApp(), false, (isSupport, supplier) -> {
            if (isSupport && supplier != null && supplier.getOAID() != null) {
                helper.oaid = supplier.getOAID();
                emitter.onSuccess(helper.oaid);
            } else {
                emitter.onError(new IllegalStateException("OAID not supported"));
            }
        });
        // A nonzero return code from InitSdk is treated as failure even though a callback was
        // registered.
        if (code != 0) {
            emitter.onError(new IllegalStateException("OAID init failed: " + code));
        }
    }
}
