/*
 * Builds Rx Singles for the shared back-end calls: API and test config, server config and update
 * check, device activation, and email or phone codes. Most of them finish on the main thread
 * through ConfigResultMapper steps chosen by a mode number. The singleton is also an HttpMethods
 * listener that turns IO errors and upgrade notices into log lines and events on its bus, and it
 * gives each of the three config proxies a ConfigRepository built over itself. acceptPrivacy
 * stores the privacy flag once through AppProxy and announces it.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.Optional;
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
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

public class CommonRepository extends BaseRepository implements HttpMethods.Listener {
    public static CommonRepository instance;

    /**
     * The first call adds the new repository to the HttpMethods listeners and wires the proxies
     * before publishing it in instance; later calls return that object unchanged.
     */
    public static CommonRepository getInstance() {
        if (instance == null) {
            CommonRepository repository = new CommonRepository();
            HttpMethods.getInstance().listeners.add(repository);
            ServerConfigProxy.getInstance().repository = new ConfigRepository(repository);
            ApiConfigProxy.getInstance().repository = new ConfigRepository(repository);
            TestConfigProxy.getInstance().repository = new ConfigRepository(repository);
            instance = repository;
        }
        return instance;
    }

    public static SingleMap fetchConfig() {
        HttpBuilder builder = new HttpBuilder("/api/base/config");
        builder.authEnabled = false;
        Single source = builder.executeAs(ConfigBean.class)
            .observeOn(AndroidSchedulers.mainThread());
        // The mapper runs after the switch to the main thread, so mode 10 receives the ConfigBean
        // there.
        return new SingleMap<>(source, new ConfigResultMapper(10));
    }

    public static SingleMap fetchTestConfig() {
        HttpBuilder builder = new HttpBuilder("/api/base/test/config");
        builder.authEnabled = false;
        Single source = builder.executeAs(com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean.class)
            .observeOn(AndroidSchedulers.mainThread());
        // Same pipeline as fetchConfig, with the test ConfigBean type and mode 9.
        return new SingleMap<>(source, new ConfigResultMapper(9));
    }

    /**
     * Fetches and stores the API config; a failure is logged (mode 16).
     */
    public static Single getApiConfig() {
        return fetchConfig().doOnError(new ConfigResultMapper(16));
    }

    /**
     * Fetches and stores the test config; a failure is logged (mode 17).
     */
    public static Single getTestConfig() {
        return fetchTestConfig().doOnError(new ConfigResultMapper(17));
    }

    /**
     * Fetches both configs together (mode 6) and emits Optional.EMPTY once both are stored (mode 7).
     */
    public static Single getConfigs() {
        // Zip subscribes to both requests. If either fails, the other is disposed and the error
        // reaches the caller after that request's doOnError has logged it.
        return Single.zip(getApiConfig(), getTestConfig(), new ConfigResultMapper(6)).map(new ConfigResultMapper(7));
    }

    /**
     * Refreshes the server config from /api/base/serverConfig: a fetched config is stored and
     * announced (mode 15), a failed fetch keeps the current one (mode 13). Both run on the main
     * thread, so no other fetch can change the config between them.
     */
    public static SingleMap getServerConfigFromServer() {
        HttpBuilder builder = new HttpBuilder("/api/base/serverConfig");
        builder.authEnabled = false;
        // The fetched DataBean is wrapped into a ServerConfigBean before the thread switch; a
        // failure skips the wrap and goes straight to the mode 13 fallback.
        Single source = builder.executeAs(ServerConfigBean.DataBean.class)
            .map(data -> new ServerConfigBean((ServerConfigBean.DataBean) data))
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(new ConfigResultMapper(13));
        return new SingleMap<>(source, new ConfigResultMapper(15));
    }

    /**
     * Update check on the refreshed server config (mode 14): a newer Android version goes to
     * every HttpMethods listener's onNeedUpgrade.
     */
    public static Single checkUpdate() {
        // The listeners include this repository, which logs and posts a NeedUpgradeEvent, and
        // VerifyRepository once it exists, which ignores the call; an empty Optional notifies no
        // one.
        return getServerConfigFromServer().map(new ConfigResultMapper(14)).doOnSuccess(result -> {
            if (((Optional) result).isPresent()) {
                for (HttpMethods.Listener listener : HttpMethods.getInstance().listeners) {
                    listener.onNeedUpgrade((AndroidBean) ((Optional) result).value);
                }
            }
        });
    }

    /**
     * Reports the device to /api/base/activate once the install check has run (mode 11).
     */
    public static SingleFlatMap activate() {
        // The result of checkInstall is handed to mode 11, which supplies the next Single; if
        // checkInstall fails, mode 11 never runs and the error passes through.
        return new SingleFlatMap<>(CentralHub.get(IInstallHelper.class).checkInstall(), new ConfigResultMapper(11));
    }

    /**
     * Unlike the config calls, this method and requestPhoneCode leave authentication at the
     * builder default and build the result with executeOptional.
     */
    public static Single requestEmailCode(String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);

        HttpBuilder builder = new HttpBuilder("/api/base/emailCode");
        builder.callTimeout = 30000;
        builder.params = params;
        return builder.executeOptional(EmailCodeBean.class);
    }

    public static Single requestPhoneCode(String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);

        HttpBuilder builder = new HttpBuilder("/api/base/phoneCode");
        builder.callTimeout = 30000;
        builder.params = params;
        return builder.executeOptional(PhoneCodeBean.class);
    }

    /**
     * The event carries the builder, so subscribers can tell which request failed as well as read
     * the message.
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

    /**
     * Reset is left to other listeners, such as VerifyRepository.
     */
    @Override
    public final void onReset() {
        // do nothing
    }

    public static long getServerTime(){
        return HttpMethods.getInstance().getServerTime();
    }

    /**
     * The event is posted only when the flag was false on entry; a later call finds it set and
     * does nothing. The inner check repeats the outer one, so on the first call the save and the
     * event happen together.
     */
    public final void acceptPrivacy() {
        if (!AppProxy.getInstance().info.isPrivacyAgreed()) {
            AppProxy proxy = AppProxy.getInstance();
            AppInfo appInfo = proxy.info;
            if (!appInfo.isPrivacyAgreed()) {
                appInfo.setPrivacyAgreed(true);
                proxy.save();
            }
            getEventBus().post(new PrivacyAgreedEvent());
        }
    }
}
