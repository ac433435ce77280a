package com.calvenia.common.services;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Kind 27 (HttpHeaderStateCallback): after the migration, the pair {machine code, OAID} of the
 * request headers. A failed OAID lookup becomes an empty string, so the headers go without it.
 */
public final class DeviceIdsFunction implements Function<Object, Single<Object[]>> {
    public final int kind;

    public DeviceIdsFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Single<Object[]> apply(Object migrated) {
        IDeviceId deviceId = CentralHub.getService(IDeviceId.class);
        return Single.zip((Single<String>) deviceId.getClientId(), ((Single<String>) deviceId.getOAID()).onErrorReturnItem(""),
                (machineCode, oaid) -> new Object[]{machineCode, oaid});
    }
}
