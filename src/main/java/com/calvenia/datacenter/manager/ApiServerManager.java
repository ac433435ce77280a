package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.proxy.ServerConfigProxy;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleCreate;

/**
 * Chooses the API server the app talks to.
 */
public class ApiServerManager {

    /**
     * Points HttpMethods at the server and drops the ApiServices built for the previous one.
     */
    public static void setApiServer(String server) {
        HttpMethods methods = HttpMethods.getInstance();
        methods.baseUrl = server;
        methods.apiService = null;
        methods.minimalApiService = null;
    }

    /**
     * Races the pings of the server config's API servers (one server is taken without a ping);
     * the first to answer becomes the API server (mode 1). When all fail the error is logged
     * (mode 2) and the server stays.
     */
    public static Disposable pickFastestApiServer() {
        return new SingleCreate<>(new LoadResultHandler(ServerConfigProxy.getInstance().config.getData().getApi(), 2))
                .subscribe(new ConfigResultMapper(1), new ConfigResultMapper(2));
    }
}
