package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

/**
 * Device identities: the GUID (settable), the client id (machine code) and the OAID.
 */
public interface IDeviceId {
    SingleSubscribeOn getGuid();

    void setGuid(String guid);

    SingleSubscribeOn getClientId();

    SingleSubscribeOn getOAID();
}
