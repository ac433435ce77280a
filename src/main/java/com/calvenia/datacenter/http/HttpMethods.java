package com.calvenia.datacenter.http;

import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.proxy.ServerConfigProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the HTTP layer: the API server in use (first of the server config until
 * ApiServerManager picks one), the ApiService caches built for it, listeners of request events
 * and the server clock.
 */
public class HttpMethods {
    public static HttpMethods instance;

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public String baseUrl;
    public ApiService apiService;
    public ApiService minimalApiService;
    // server time minus local time, from the last servertime header
    public volatile long serverTimeOffset;

    public static HttpMethods getInstance() {
        if (instance == null) {
            instance = new HttpMethods();
        }
        return instance;
    }

    public HttpMethods() {
        baseUrl = ServerConfigProxy.getInstance().config.getData().getApi().get(0);
    }

    /**
     * Called for every failed ret. 100 and 101 (token invalid / expired) reset the listeners.
     */
    public void onApiError(int ret, String body, HttpBuilder builder) {
        if (ret == 100 || ret == 101) {
            for (Listener listener : listeners) {
                listener.onReset();
            }
        }
    }

    public void setServerTime(long serverTime) {
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public interface Listener {
        void onRequestIOError(HttpBuilder builder, String msg);

        void onNeedUpgrade(AndroidBean androidBean);

        void onReset();
    }
}
