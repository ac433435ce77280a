/*
 * Serves three roles chosen by mode. It is a consumer for server-list failures and account-info
 * results, a function that throws an invalid-download ApiException naming the manager, and a
 * Single source that either pings candidate servers or starts a download. The ping branch fires
 * all requests at once, shares one failure counter and one CompositeDisposable, and reports
 * through the same emitter. Account loading swaps the cached account info, restarts the expiry
 * countdown, and reports traffic exhaustion only on a valid-to-invalid change.
 */
package com.calvenia.datacenter.manager;

import android.os.CountDownTimer;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Wrapper;
import com.calvenia.core.utils.CallbackAdapter;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.UriUtil;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.ErrorResumeFunction;
import com.calvenia.datacenter.http.HttpTimeoutInterceptor;
import com.calvenia.datacenter.http.HttpWrapper;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VpnServersListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class LoadResultHandler implements Consumer, Function<Boolean, String>, SingleOnSubscribe<String> {

    public final int mode;
    public final Object target;

    public LoadResultHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Sets mode 1 and keeps only the URL as target, which subscribe later downloads. The manager
     * argument is not stored.
     */
    public LoadResultHandler(BaseDownloadManager manager, String url) {
        this.mode = 1;
        this.target = url;
    }

    @Override
    public void accept(final Object o) {
        switch (mode) {
            default: {
                final ServersManager manager = (ServersManager) target;
                Throwable t = (Throwable) o;
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.manager.ServersManager", "Load servers failed.", t);
                // 3: loading the servers failed
                if (manager.loadingState != 3) {
                    // The event is posted only on the change into state 3, so repeated failures do
                    // not post it again.
                    manager.loadingState = 3;
                    VpnServersListener listener = manager.listener;
                    if (listener != null) {
                        EventDispatcher dispatcher = listener.dispatcher;
                        CentralHub.getService(ILogger.class)
                                .info("com.calvenia.datacenter.repository.VPNRepository",
                                        "onServersLoadingStateChanged: 3");
                        dispatcher.getEventBus().post(new ServersLoadingStateChangedEvent(3));
                    }
                }
                break;
            }
            case 0: {
                final AccountManager accountManager = (AccountManager) target;
                InfoBean info = (InfoBean) o;
                CentralHub.getService(ILogger.class)
                        .info("com.calvenia.datacenter.manager.AccountManager", "Load account info success.");
                AccountInfoBean accountInfo = AccountInfoBean.fromInfo(info);
                // The old info is read before setInfo replaces it, so the traffic check below can
                // compare old and new.
                AccountInfoBean oldAccountInfo = AccountInfoProxy.getInstance().info;
                AccountInfoProxy.getInstance().setInfo(accountInfo);
                // Any running countdown is cancelled first, so at most one timer tracks the
                // current expiry.
                CountDownTimer timer = accountManager.expireTimer;
                if (timer != null) {
                    timer.cancel();
                    accountManager.expireTimer = null;
                }
                // Billing types 0 and 2 take this time-based branch, and types 1 and 2 take the
                // traffic check below, so type 2 goes through both.
                if (accountInfo.getBilling_type() == 0 || accountInfo.getBilling_type() == 2) {
                    if (accountInfo.isExpireTimeValid() && !accountInfo.isLifelongVip()) {
                        long expireTime = accountInfo.getExpire_time_v2();
                        CommonRepository.getInstance();
                        // Remaining time is measured against server time: an expiry of 1000 with
                        // server time 400 gives 600, which is passed as both ExpireTimer
                        // arguments.
                        long remaining = expireTime - CommonRepository.getServerTime();
                        CountDownTimer oldTimer = accountManager.expireTimer;
                        if (oldTimer != null) {
                            oldTimer.cancel();
                            accountManager.expireTimer = null;
                        }
                        // count down until the VIP time runs out
                        (accountManager.expireTimer = new AccountManager.ExpireTimer(accountManager, remaining, remaining)).start();
                    }
                    // Runs for every time-billed account, including lifelong VIPs and invalid
                    // expiry times, for which no timer is started.
                    accountManager.updateVipExpired(!accountInfo.isExpireTimeValid(), true);
                }
                // oldAccountInfo is null on the first load, so nothing is reported then.
                // Afterwards the listener fires when traffic goes from valid to invalid.
                if ((accountInfo.getBilling_type() == 1 || accountInfo.getBilling_type() == 2) && oldAccountInfo != null
                        && oldAccountInfo.isTrafficValid() && !accountInfo.isTrafficValid()) {
                    AccountManager.Listener listener = accountManager.listener;
                    if (listener != null) {
                        listener.onTrafficExhausted();
                    }
                }
                break;
            }
        }
    }

    @Override
    public String apply(final Boolean v) throws ApiException {
        BaseDownloadManager instance = (BaseDownloadManager) target;
        throw new ApiException(I18nUtil.format(
                Utils.getApp().getString(com.pulseglow.flow.R.string.datacenter_download_content_invalid),
                instance.name
        ), 0, null);
    }

    @Override
    public void subscribe(final SingleEmitter<String> emitter) throws Exception {
        switch (mode) {
            default: {
                final List<String> serverList = (List<String>) target;
                // A lone candidate is emitted directly, without a ping.
                if (serverList.size() == 1) {
                    emitter.onSuccess(serverList.get(0));
                } else {
                    CompositeDisposable disposable = new CompositeDisposable();

                    final int requests = serverList.size();
                    final Wrapper<Integer> counter = new Wrapper<>(0);
                    for (String server : serverList) {
                        // Bases with and without a trailing slash both end in exactly one "/ping".
                        String url = server.concat(server.endsWith("/") ? "ping" : "/ping");
                        HttpBuilder builder = new HttpBuilder(url);
                        builder.useMinimalClient = true;
                        builder.refreshApiV2Flag();
                        // The call timeout is passed only when the builder has one; otherwise null
                        // is passed.
                        Integer timeout = builder.callTimeout;
                        Single single = builder.createApiService()
                                .get(timeout == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.of(timeout.intValue()),
                                        null, null, null, null, null, null, url);
                        ErrorResumeFunction resumeFunction = new ErrorResumeFunction(builder, 0);
                        SingleResumeNext resumeNext = new SingleResumeNext<>(single, resumeFunction);
                        ErrorResumeFunction mapFunction = new ErrorResumeFunction(builder, 1);
                        // Requests run on the io scheduler and deliver results on the main thread,
                        // so the shared counter is only updated from that one thread.
                        Single request = HttpWrapper.wrap(new SingleMap<>(resumeNext, mapFunction).subscribeOn(Schedulers.io()))
                                .observeOn(AndroidSchedulers.mainThread());
                        // Success handling receives the emitter, the server address and the shared
                        // disposable. Each failure counts toward the total number of requests.
                        CallbackAdapter onSuccess = new CallbackAdapter(emitter, server, disposable);
                        CountingErrorConsumer onError = new CountingErrorConsumer(counter, requests, emitter, 0);
                        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(onSuccess, onError);
                        request.subscribe(observer);
                        disposable.add(observer);
                    }

                    // Registering the composite with the emitter means disposing the Single
                    // disposes every ping observer. With an empty list no ping is sent and nothing
                    // is emitted.
                    emitter.setDisposable(disposable);
                }
                break;
            }
            case 1: {
                final String url = (String) target;
                CentralHub.getService(IDownloader.class)
                        .startDownload(url, UriUtil.getFileName(url), 4, null, new BaseDownloadManager.CompletionEmitter(emitter));
                break;
            }
        }
    }
}
