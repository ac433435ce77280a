/*
 * Builds a GUID or a client id the first time a Single subscribes, caches it in the passed helper,
 * and returns the cached value on later subscriptions. helper must be a GUIDHelper when kind is 3
 * and a ClientIDHelper for any other kind; the cast fails otherwise.
 */
package com.calvenia.common.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.tencent.mmkv.MMKV;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.UUID;

/**
 * Emits an id held by helper: kind 3 the GUID (made once and kept in the "common" store), kind 0
 * the client id (utilcode's unique device id, itself persisted).
 */
public final class IdSource implements SingleOnSubscribe<String> {
    public final Object helper;
    public final int kind;

    public IdSource(Object helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) {
        if (kind == 3) {
            GUIDHelper guidHelper = (GUIDHelper) helper;
            // The loaded flag makes the "common" store be read at most once per GUIDHelper.
            if (!guidHelper.loaded) {
                MMKV mmkv = MMKV.mmkvWithID("common");
                String guid = mmkv.decodeString("common_guid");
                // A missing or empty stored value makes a new random UUID, which is written back
                // so later runs reuse it.
                if (TextUtils.isEmpty(guid)) {
                    guid = UUID.randomUUID().toString();
                    mmkv.encode("common_guid", guid);
                }
                guidHelper.guid = guid;
                guidHelper.loaded = true;
            }
            emitter.onSuccess(guidHelper.guid);
        } else {
            ClientIDHelper clientIDHelper = (ClientIDHelper) helper;
            // A null check is the only guard, so the device id is fetched once per ClientIDHelper.
            if (clientIDHelper.clientId == null) {
                clientIDHelper.clientId = DeviceUtils.getUniqueDeviceId();
            }
            emitter.onSuccess(clientIDHelper.clientId);
        }
    }
}
