/*
 * Steps of a download chain keyed by a URL. Mode 0 builds a Single that starts the download,
 * subscribed on the main thread. Every other mode verifies the downloaded file path and hands the
 * outcome to a CallbackAdapter.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.core.utils.CallbackAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;

public final class LoadChainFunction implements Function {

    public final int mode;
    public final BaseDownloadManager manager;
    public final String key;

    public LoadChainFunction(BaseDownloadManager manager, String key, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.key = key;
    }

    @Override
    public final Object apply(final Object t) {
        switch (mode) {
            default:
                String path = (String) t;
                // The verification result moves to the main thread before the flatMap, so the
                // adapter, which receives the manager, path and key, runs there.
                Single verified = manager.verify(path)
                        .observeOn(AndroidSchedulers.mainThread());
                return new SingleFlatMap<>(verified, new CallbackAdapter(2,
                        manager,
                        path,
                        this.key
                ));
            case 0:
                SingleCreate<String> dispatcher = new SingleCreate<String>(new LoadResultHandler(manager, this.key));
                return dispatcher.subscribeOn(AndroidSchedulers.mainThread());
        }
    }

}
