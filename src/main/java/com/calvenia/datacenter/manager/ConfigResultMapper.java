/*
 * Bundles many small RxJava callbacks into one class, and the mode set at construction picks the
 * branch each interface method runs. As a Consumer it mostly logs a failure under a per-mode tag.
 * As a BiFunction it pairs two results or yields an empty placeholder. As a Function it applies
 * fetched configs to the shared proxy singletons, stores login tokens, updates cached self info
 * and merges shop plans with activity descriptions. Config branches update the proxy, then write
 * its JSON to the "data_center" MMKV store, then post a change event.
 */
package com.calvenia.datacenter.manager;

import android.util.Pair;

import app.callback.CallbackDispatcher;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.centralhub.services.config.beans.VersionBean;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.BaseModule;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.event.TestConfigChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ActivateBean;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansByIdBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneCodeBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.repository.ConfigChangedListener;
import com.calvenia.datacenter.repository.ActivityContentLoader;
import com.calvenia.datacenter.repository.PlansByIdMapper;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.datacenter.repository.beans.PlansActivityBean;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class ConfigResultMapper implements Consumer, BiFunction, Function, MessageManager.Listener {
    /**
     * Chooses the branch in accept and in both apply methods. A mode not listed in a given switch
     * takes that switch's default branch, so accept with mode 6 logs under the VerifyRepository
     * tag.
     */
    public final int mode;

    public ConfigResultMapper(int mode) {
        this.mode = mode;
    }

    /**
     * Behaves like the single-argument constructor: only mode is stored, and owner is not kept.
     */
    public ConfigResultMapper(Object owner, int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(Object o) {
        // Every branch except mode 1 casts its input to Throwable. Mode 1 casts it to String
        // instead, and any other type fails with ClassCastException.
        switch (mode) {
            default:
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.repository.VerifyRepository", "forceLogout exception", (Throwable) o);
                break;
            case 1:
                // The String is passed straight to ApiServerManager.setApiServer, with no null or
                // format check in this class.
                ApiServerManager.setApiServer((String) o);
                break;
            case 2:
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.manager.ApiServerManager", "pickFastestApiServer failed", (Throwable) o);
                break;
            case 3:
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.manager.LotteryManager", "Load lottery desc failed.", (Throwable) o);
                break;
            case 4:
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.manager.MessageManager", "Load message unread failed.", (Throwable) o);
                break;
            case 5:
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.manager.notice.NoticesManager", "Load notices failed.", (Throwable) o);
                break;
            case 0:
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.manager.AccountManager", "Load account info failed.", (Throwable) o);
                break;
            case 16:
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.repository.CommonRepository", "getApiConfig exception", (Throwable) o);
                break;
            case 17:
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.repository.CommonRepository", "getTestConfig exception", (Throwable) o);
                break;
        }
    }

    @Override
    public Object apply(Object t1, Object t2) {
        // The default branch pairs the plan list with the VIP activity, which is the Pair that
        // mode 23 later unpacks. Mode 6 returns a two-element array with the API config first and
        // the test config second.
        switch (mode) {
            default:
                return new Pair<>((PlansBean) t1, (BuyVipActivityBean) t2);
            case 6:
                return new Object[]{(ConfigBean) t1, (com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean) t2};
            case 8:
               // This is the zip combiner used by mode 12. It drops both inputs and returns EMPTY,
               // so a zip chain of any length still yields EMPTY.
               return Optional.EMPTY;
        }
    }

    @Override
    public Object apply(Object t) {
        switch (mode) {
            case 7: {
                // Any input value maps to EMPTY.
                return Optional.EMPTY;
            }
            case 9: {
                com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean config = (com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean) t;
                TestConfigProxy proxy = TestConfigProxy.getInstance();
                // The check relies on the bean's equals. When the configs are equal, nothing is
                // written or posted, and the input is still returned.
                if (!Objects.equals(proxy.config, config)) {
                    // The proxy is updated before encoding, so the JSON stored under the key is
                    // the new config.
                    proxy.config = config;
                    MMKV mmkv = MMKV.mmkvWithID("data_center");
                    mmkv.encode("data_center_test_config",
                            new Gson().toJson(proxy.config));
                    // With no registered repository, the config is still cached and persisted, but
                    // no event is posted.
                    ConfigChangedListener listener = proxy.repository;
                    if (listener != null) {
                        EventDispatcher dispatcher = listener.dispatcher;
                        CentralHub.getService(ILogger.class)
                                .info("com.calvenia.datacenter.repository.CommonRepository",
                                        "onTestConfigChanged: " + config);
                        dispatcher.getEventBus().post(new TestConfigChangedEvent(config));
                    }
                }
                return config;
            }
            case 10: {
                ConfigBean config = (ConfigBean) t;
                ApiConfigProxy apiConfigProxy = ApiConfigProxy.getInstance();
                // Same flow as mode 9, but for the API config, with its own MMKV key and event
                // type.
                if (!Objects.equals(apiConfigProxy.config, config)) {
                    apiConfigProxy.config = config;
                    MMKV mmkv = MMKV.mmkvWithID("data_center");
                    mmkv.encode("data_center_api_config_8",
                            new Gson().toJson(apiConfigProxy.config));
                    ConfigChangedListener listener = apiConfigProxy.repository;
                    if (listener != null) {
                        EventDispatcher dispatcher = listener.dispatcher;
                        CentralHub.getService(ILogger.class)
                                .info("com.calvenia.datacenter.repository.CommonRepository",
                                        "onApiConfigChanged: " + config);
                        dispatcher.getEventBus().post(new ApiConfigChangedEvent(config));
                    }
                }
                return config;
            }
            case 11: {
                // The input is ignored, and the activate request is issued through
                // executeOptional.
                return new HttpBuilder("/api/base/activate").executeOptional(ActivateBean.class);
            }
            case 12: {
                // With N modules this builds N−1 nested zips; for example, 3 modules give
                // zip(zip(just, just), just). With a null or empty list it is a single
                // just(EMPTY).
                List modules = DataCenter.getInstance().modules;
                Optional empty = Optional.EMPTY;
                Single single;
                if (modules != null && !modules.isEmpty()) {
                    single = null;
                    // every module contributes an empty result; the results are zipped together
                    for (BaseModule module : (List<BaseModule>) modules) {
                        if (single == null) {
                            single = Single.just(empty);
                            continue;
                        }
                        single = Single.zip(single, Single.just(empty), new ConfigResultMapper(8));
                    }
                } else {
                    single = Single.just(empty);
                }
                return single;
            }
            case 13: {
                Throwable throwable = (Throwable) t;
                CentralHub.getService(ILogger.class)
                        .error("com.calvenia.datacenter.repository.CommonRepository", "getServerConfigFromServer error", throwable);
                // On error, logs the failure and returns whatever server config the proxy already
                // holds instead of propagating the failure.
                return ServerConfigProxy.getInstance().config;
            }
            case 14: {
                VersionBean version = ((ServerConfigBean) t).getData().getVersion();
                Optional result;
                // An update is offered only when the server's Android versionCode is strictly
                // higher than the installed one. Installed 120 against server 125 gives
                // Optional(android); 125 against 125, or a missing version or android section,
                // gives EMPTY.
                if (version != null && version.getAndroid() != null
                        && AppUtils.getAppVersionCode() < version.getAndroid().getVersionCode()) {
                    AndroidBean android = version.getAndroid();
                    result = new Optional<>(android);
                } else {
                    result = Optional.EMPTY;
                }
                return result;
            }
            case 15: {
                ServerConfigBean config = (ServerConfigBean) t;
                ServerConfigProxy serverConfigProxy = ServerConfigProxy.getInstance();
                // This compares the stored JSON, so an equal config is neither persisted nor
                // announced.
                if (!new Gson().toJson(config).equals(new Gson().toJson(serverConfigProxy.config))) {
                    // Same persist-then-announce order as modes 9 and 10, under the server-config
                    // key.
                    serverConfigProxy.config = config;
                    MMKV mmkv = MMKV.mmkvWithID("data_center");
                    mmkv.encode("data_center_server_config_2",
                            new Gson().toJson(serverConfigProxy.config));
                    ConfigChangedListener listener = serverConfigProxy.repository;
                    if (listener != null) {
                        EventDispatcher dispatcher = listener.dispatcher;
                        CentralHub.getService(ILogger.class)
                                .info("com.calvenia.datacenter.repository.CommonRepository",
                                        "onServerConfigChanged: " + config);
                        dispatcher.getEventBus().post(new ServerConfigChangedEvent(config));
                    }
                }
                // The input is returned whether or not it changed, so downstream always receives
                // the fetched config.
                return config;
            }
            case 19: {
                // With no cached self info, the upstream result passes through untouched.
                // Otherwise a new InfoBean with set_password true is saved, and the save is mapped
                // by a CallbackDispatcher holding the original result.
                Optional setPasswordResult = (Optional) t;
                InfoBean info = SelfInfoProxy.getInstance().info;
                Single single;
                if (info == null) {
                    single = Single.just(setPasswordResult);
                } else {
                    // The flag is set on a new InfoBean built from the cached one, not on the
                    // cached instance itself.
                    InfoBean copy = new InfoBean(info);
                    copy.setSet_password(true);
                    SingleJust just = SelfRepository.saveSelfInfo(copy);
                    CallbackDispatcher dispatcher = new CallbackDispatcher(setPasswordResult, 16);
                    single = new SingleMap<>(just, dispatcher);
                }
                return single;
            }
            case 20: {
                InfoBean info = (InfoBean) t;
                // Saves the given info and maps the save through a CallbackDispatcher that holds
                // that same info.
                SingleJust just = SelfRepository.saveSelfInfo(info);
                CallbackDispatcher dispatcher = new CallbackDispatcher(info, 17);
                return new SingleMap<>(just, dispatcher);
            }
            case 21: {
                // Same shape as mode 19, but is_bind_parent is set on the new InfoBean.
                Optional inviteParentResult = (Optional) t;
                InfoBean info = SelfInfoProxy.getInstance().info;
                Single single;
                if (info == null) {
                    single = Single.just(inviteParentResult);
                } else {
                    InfoBean copy = new InfoBean(info);
                    copy.setIs_bind_parent(true);
                    SingleJust just = SelfRepository.saveSelfInfo(copy);
                    CallbackDispatcher dispatcher = new CallbackDispatcher(inviteParentResult, 16);
                    single = new SingleMap<>(just, dispatcher);
                }
                return single;
            }
            case 23: {
                // The input is the Pair built by the default BiFunction branch: the plans first,
                // the VIP activity second.
                Pair<PlansBean, BuyVipActivityBean> pair = (Pair<PlansBean, BuyVipActivityBean>) t;
                HashMap<Object, BuyVipActivityBean.ContentBean> map = new HashMap<>();
                // Descriptions are indexed only when the activity is on and has content. If two
                // entries share a target, the last one wins because put overwrites.
                if (pair.second.isStatus() && pair.second.getContent() != null) {
                    for (BuyVipActivityBean.ContentBean contentBean : pair.second.getContent()) {
                        map.put(contentBean.getTarget(), contentBean);
                    }
                }
                ArrayList<PlansActivityBean.PlanGoodsActivityBean> list = new ArrayList<>(pair.first.getPlans().size());
                for (PlansBean.PlanGoodsBean bean : pair.first.getPlans()) {
                    // Plans are matched by product id against content targets. With plans A and B
                    // and one content entry targeting A, A gets its desc and B gets null; plan
                    // order is preserved.
                    BuyVipActivityBean.ContentBean contentBean = map.get(bean.getProduct_id());
                    String desc = contentBean == null ? null : contentBean.getDesc();

                    PlansActivityBean.PlanGoodsActivityBean goodActivityBean = new PlansActivityBean.PlanGoodsActivityBean();
                    goodActivityBean.plan = bean;
                    goodActivityBean.activityDesc = desc;
                    list.add(goodActivityBean);
                }

                PlansActivityBean activityBean = new PlansActivityBean();
                activityBean.plans = list;
                return activityBean;
            }
            case 24: {
                InviteActivityBean activity = (InviteActivityBean) t;
                com.calvenia.datacenter.repository.beans.InviteActivityBean result = new com.calvenia.datacenter.repository.beans.InviteActivityBean();
                result.status = activity.isStatus();
                Single single;
                // An inactive activity yields a result that carries only status false, with no
                // plan lookup.
                if (!activity.isStatus()) {
                    single = Single.just(result);
                } else {
                    List<InviteActivityBean.ContentBean> contentBeans = activity.getContent();
                    if (contentBeans != null && !contentBeans.isEmpty()) {
                        LinkedList<Long> planIds = new LinkedList<>();
                        for (InviteActivityBean.ContentBean contentBean : contentBeans) {
                            // Each target must be numeric text, or Long.valueOf throws
                            // NumberFormatException and this apply fails.
                            planIds.add(Long.valueOf(contentBean.getTarget()));
                        }
                        ShopRepository.getInstance();
                        Single plansByIdSingle;
                        if (planIds.isEmpty()) {
                            plansByIdSingle = Single.just(Collections.EMPTY_LIST);
                        } else {
                            HashMap params = new HashMap<>();
                            // The ids go out as one JSON array parameter; for example, targets "3"
                            // and "7" give product_ids [3,7].
                            params.put("product_ids", new Gson().toJson(planIds));
                            HttpBuilder builder = new HttpBuilder("/api/trans/shop/plansById");
                            builder.params = params;
                            Single request = builder.executeAs(PlansByIdBean.class);
                            PlansByIdMapper plansMapper = new PlansByIdMapper(planIds, 0);
                            plansByIdSingle = new SingleMap<>(request, plansMapper);
                        }
                        // The id-mapped response is handed, together with the content beans and
                        // the result bean, to ActivityContentLoader, whose output becomes the
                        // returned Single.
                        ActivityContentLoader activityMapper = new ActivityContentLoader(contentBeans, result, 2);
                        single = new SingleMap<>(plansByIdSingle, activityMapper);
                    } else {
                        // An activity that is on but has no content returns the same early result
                        // as the inactive case, except that status is true.
                        single = Single.just(result);
                    }
                }
                return single;
            }
            case 26: {
                RegisterByGoogleBean googleBean = (RegisterByGoogleBean) t;
                // Only the token is kept, and downstream receives EMPTY rather than the bean.
                SelfInfoProxy.getInstance().setToken(googleBean.getToken());
                return Optional.EMPTY;
            }
            case 27: {
                Optional optional = (Optional) t;
                UserSettingInfoProxy proxy = UserSettingInfoProxy.getInstance();
                // Clears the cached user settings and their user id, then passes the upstream
                // Optional through unchanged.
                proxy.info = null;
                proxy.userId = null;
                return optional;
            }
            case 28: {
                RegisterByPhoneCodeBean phoneCodeBean = (RegisterByPhoneCodeBean) t;
                SelfInfoProxy.getInstance().setToken(phoneCodeBean.getToken());
                return Optional.EMPTY;
            }
            // Every mode not listed above lands here and is cast to RegisterByDypnsBean. Token
            // handling matches modes 26 and 28.
            default: {
                RegisterByDypnsBean dypnsBean = (RegisterByDypnsBean) t;
                SelfInfoProxy.getInstance().setToken(dypnsBean.getToken());
                return Optional.EMPTY;
            }
        }
    }
}
