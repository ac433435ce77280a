/*
 * Reports exceptions by writing them to the logger service together with a user id and key-value
 * user data collected beforehand. On construction it fetches the OAID right away if privacy was
 * already agreed; otherwise it registers on the common event bus and fetches it when a
 * PrivacyAgreedEvent arrives on the main thread. The OAID result is delivered on the main thread
 * to a dispatcher bound to this instance, with errors routed to a dispatcher bound to the toast
 * service.
 */
package com.calvenia.common.services;

import app.callback.CallbackDispatcher;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ICrashReport;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrashReportImpl implements ICrashReport {
    public static CrashReportImpl instance;
    /**
     * Raw map filled by putUserData; a repeated key overwrites the earlier value, and the whole
     * map is printed into each reported exception.
     */
    public final HashMap userData;
    public String userId;

    public CrashReportImpl() {
        userData = new HashMap();
        if (AppProxy.getInstance().info.isPrivacyAgreed()) {
            fetchOaid();
        } else {
            CommonRepository.getInstance().getEventBus().register(this);
        }
    }

    public final void fetchOaid() {
        SingleSubscribeOn oaid = CentralHub.getService(IDeviceId.class).getOAID();
        // A failed OAID lookup is replaced by an empty string instead of an error, and the value
        // is observed on the main thread.
        SingleObserveOn on = new SingleObserveOn<>(new SingleOnErrorReturn<>(oaid, null, ""), AndroidSchedulers.mainThread());
        // UNBOUND scope means no lifecycle ever disposes this subscription; it ends only when the
        // Single completes.
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(on);
        CallbackDispatcher onOaid = new CallbackDispatcher(this, 12);
        IToast toast = CentralHub.getService(IToast.class);
        proxy.subscribe(onOaid, new CallbackDispatcher(toast, 13));
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void putUserData(String key, String value) {
        userData.put(key, value);
    }

    @Override
    public void postException(Exception e) {
        // The message joins userId (printed as null if never set) and the map's toString, and the
        // exception itself goes along as the throwable.
        CentralHub.getService(ILogger.class).error("com.calvenia.common.services.CrashReportImpl", "userID: " + userId + ", userData: " + userData + ", throwable:", e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        fetchOaid();
    }
}
