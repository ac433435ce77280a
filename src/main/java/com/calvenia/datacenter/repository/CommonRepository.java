package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.event.RequestIOErrorEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.base.beans.EmailCodeBean;
import com.calvenia.datacenter.http.modules.base.base.beans.PhoneCodeBean;
import com.calvenia.datacenter.manager.ConfigResultMapper;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

/**
 * A lazily created singleton. It receives HttpMethods callbacks for IO errors, upgrades and
 * resets, and reposts them as events on this repository's bus.
 */
public class CommonRepository extends BaseRepository implements HttpMethods.Listener {
    public static CommonRepository instance;

    /**
     * Wiring happens before the instance is published: HTTP listener registration, plus a separate
     * ConfigRepository for each of the three config proxies. All three wrap the same repository.
     */
    public static CommonRepository getInstance() {
        if (instance == null) {
            CommonRepository repository = new CommonRepository();
            HttpMethods.getInstance().listeners.add(repository);
            ServerConfigProxy.getInstance().listener = new ConfigRepository(repository);
            ApiConfigProxy.getInstance().listener = new ConfigRepository(repository);
            TestConfigProxy.getInstance().listener = new ConfigRepository(repository);
            instance = repository;
        }
        return instance;
    }

    /**
     * Fetches the base config with auth off. The response is observed on the main thread and then
     * mapped by ConfigResultMapper.
     */
    public static SingleMap fetchConfig() {
        HttpBuilder builder = new HttpBuilder("/api/base/config");
        builder.auth = false;
        Single source = builder.executeAs(ConfigBean.class)
            .observeOn(AndroidSchedulers.mainThread());
        return new SingleMap<>(source, new ConfigResultMapper(10));
    }

    /**
     * Works like fetchConfig, but targets the test config endpoint and parses its own ConfigBean
     * type.
     */
    public static SingleMap fetchTestConfig() {
        HttpBuilder builder = new HttpBuilder("/api/base/test/config");
        builder.auth = false;
        Single source = builder.executeAs(com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean.class)
            .observeOn(AndroidSchedulers.mainThread());
        return new SingleMap<>(source, new ConfigResultMapper(9));
    }

    /**
     * The 30000 ms timeout is set on this request's own builder, so it applies only to the email
     * code request.
     */
    public static Single requestEmailCode(String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);

        HttpBuilder builder = new HttpBuilder("/api/base/emailCode");
        builder.timeout = 30000;
        builder.params = params;
        return builder.executeOptional(EmailCodeBean.class);
    }

    /**
     * Works like requestEmailCode, with the same 30000 ms timeout but a phone parameter.
     */
    public static Single requestPhoneCode(String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);

        HttpBuilder builder = new HttpBuilder("/api/base/phoneCode");
        builder.timeout = 30000;
        builder.params = params;
        return builder.executeOptional(PhoneCodeBean.class);
    }

    /**
     * Logs the message, then posts RequestIOErrorEvent carrying the failed builder so subscribers
     * can see which request failed.
     */
    @Override
    public final void onRequestIOError(HttpBuilder builder, String msg) {
        ILogger logger = CentralHub.getService(ILogger.class);
        logger.log(CommonRepository.class.getName(), "onRequestIOError: " + msg);

        getEventBus().post(new RequestIOErrorEvent(builder, msg));
    }

    @Override
    public final void onNeedUpgrade(AndroidBean androidBean) {
        ILogger logger = CentralHub.getService(ILogger.class);
        logger.log(CommonRepository.class.getName(), "onNeedUpgrade: " + androidBean);

        getEventBus().post(new NeedUpgradeEvent(androidBean));
    }

    @Override
    public final void onReset() {
        // do nothing
    }

    public static long getServerTime(){
        return HttpMethods.getInstance().getServerTime();
    }

    /**
     * Privacy is marked agreed and saved only once. PrivacyAgreedEvent is posted only on that
     * first acceptance, so later calls do nothing.
     */
    public final void acceptPrivacy() {
        if (!AppProxy.getInstance().appInfo.isPrivacyAgreed()) {
            AppProxy proxy = AppProxy.getInstance();
            AppInfo appInfo = proxy.appInfo;
            if (!appInfo.isPrivacyAgreed()) {
                appInfo.setPrivacyAgreed(true);
                proxy.save();
            }
            getEventBus().post(new PrivacyAgreedEvent());
        }
    }
}
