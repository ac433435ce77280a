/*
 * Serves device identifiers as Singles that subscribe on the main thread, each backed by a lazily
 * created helper singleton. The GUID can also be set directly, which updates the helper's memory
 * and persists the value, so later getGuid calls read from the same helper.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.common.utils.ClientIDHelper;
import com.calvenia.common.utils.GUIDHelper;
import com.calvenia.common.utils.IdSource;
import com.calvenia.common.utils.OAIDHelper;
import com.calvenia.common.utils.OaidSource;
import com.tencent.mmkv.MMKV;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

public class DeviceIdImpl implements IDeviceId {
    public static DeviceIdImpl instance;

    @Override
    public SingleSubscribeOn getGuid() {
        // Creates the shared helper on first use, so getGuid and setGuid always work on one
        // GUIDHelper instance.
        if (GUIDHelper.instance == null) GUIDHelper.instance = new GUIDHelper();
        GUIDHelper file = GUIDHelper.instance;
        return new SingleSubscribeOn<>(new SingleCreate<>(new IdSource(file, 3)), AndroidSchedulers.mainThread());
    }

    @Override
    public void setGuid(String guid) {
        if (GUIDHelper.instance == null) GUIDHelper.instance = new GUIDHelper();
        GUIDHelper helper = GUIDHelper.instance;
        // Marks the helper as loaded so it keeps this guid in memory; the same value is also
        // written to the "common" MMKV store under "common_guid" so it outlives the process.
        helper.loaded = true;
        helper.guid = guid;
        MMKV.mmkvWithID("common").encode("common_guid", guid);
    }

    @Override
    public SingleSubscribeOn getClientId() {
        if (ClientIDHelper.instance == null) {
            ClientIDHelper.instance = new ClientIDHelper();
        }
        // Each call returns a new Single; the lookup runs only when it is subscribed, and its
        // subscribe step runs on the main thread.
        return new SingleSubscribeOn<>(new SingleCreate<>(new IdSource(ClientIDHelper.instance, 0)), AndroidSchedulers.mainThread());
    }

    @Override
    public SingleSubscribeOn getOAID() {
        if (OAIDHelper.instance == null) {
            OAIDHelper.instance = new OAIDHelper();
        }
        return new SingleSubscribeOn<>(new SingleCreate<>(new OaidSource(OAIDHelper.instance, 0)), AndroidSchedulers.mainThread());
    }
}
