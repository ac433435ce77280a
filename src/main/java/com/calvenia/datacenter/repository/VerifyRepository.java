/*
 * Keeps the login state and runs the verification, self-info fetch and login flows as Rx chains of
 * mapper objects picked by mode numbers, with hops to the main thread between steps. The singleton
 * joins the HttpMethods listeners and subscribes to every module's event bus, building any bus
 * that does not exist yet. A forced logout from any module, or an HttpMethods reset, submits a
 * VerifyTask through taskManager. Login methods defer their work until subscription, and guest
 * login ends by fetching the self info.
 */
package com.calvenia.datacenter.repository;

import androidx.credentials.GetCredentialResponse;

import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.AsyncTaskManager;
import com.calvenia.datacenter.BaseModule;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.event.ModuleForceLogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.ConfigResultMapper;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class VerifyRepository extends BaseRepository implements HttpMethods.Listener {
    public static VerifyRepository instance;

    /**
     * submit returns a SingleSubscribeOn, so submitted tasks run on the manager's scheduler rather
     * than on the caller's thread.
     */
    public final AsyncTaskManager taskManager = new AsyncTaskManager();

    public boolean verified = false;

    /** True once the self info has been fetched with the stored token; false after a logout. */
    public boolean loggedIn = false;

    public final LoginDispatcher loginDispatcher = new LoginDispatcher();

    public LoginDispatcher getLoginDispatcher() {
        return loginDispatcher;
    }

    public static VerifyRepository getInstance() {
        if (instance == null) {
            instance = new VerifyRepository();
        }
        return instance;
    }

    /**
     * Runs once, from the first getInstance call; from then on this object receives HttpMethods
     * callbacks and events from every module bus.
     */
    public VerifyRepository() {
        HttpMethods.getInstance().listeners.add(this);

        List<BaseModule> modules = DataCenter.getInstance().modules;
        if (modules != null && !modules.isEmpty()) {
            for (BaseModule module : modules) {
                // each module's event bus is built lazily, once, from its subscriber indexes
                if (module.eventBus == null) {
                    // Checked twice, the second time under module.lock, so callers racing on the
                    // same module build only one bus.
                    synchronized (module.lock) {
                        if (module.eventBus == null) {
                            EventBusBuilder builder = EventBus.builder();
                            // On these buses, exceptions thrown by subscribers are neither logged
                            // nor re-posted as a SubscriberExceptionEvent, and posts that nobody
                            // receives are not logged.
                            builder.logSubscriberExceptions(false);
                            builder.logNoSubscriberMessages(false);
                            builder.sendSubscriberExceptionEvent(false);
                            ArrayList indexes = module.indexes;
                            int size = indexes.size();
                            // Each generated SubscriberInfoIndex lets the bus look up subscriber
                            // methods without reflection.
                            for (int i = 0; i < size; i++) {
                                builder.addIndex((SubscriberInfoIndex) indexes.get(i));
                            }
                            module.eventBus = builder.build();
                        }
                    }
                }
                // This registration is what lets onModuleForceLogout receive the event from any
                // module.
                module.eventBus.register(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModuleForceLogout(ModuleForceLogoutEvent event) {
        VerifyTask task = new VerifyTask(this, true, 0);
        SingleSubscribeOn source = taskManager.submit(task);
        // The unbound scope ties the subscription to no lifecycle, so the task runs to its end;
        // success is ignored and errors go to mode 25.
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(source);
        proxy.subscribe(Functions.emptyConsumer(), new ConfigResultMapper(25));
    }

    @Override
    public final void onRequestIOError(HttpBuilder builder, String msg) {
        // do nothing
    }

    @Override
    public final void onNeedUpgrade(AndroidBean androidBean) {
        // do nothing
    }

    @Override
    public final void onReset() {
        VerifyTask task = new VerifyTask(this, false, 1);
        SingleSubscribeOn source = taskManager.submit(task);
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(source);
        // Same pattern as a forced logout, but with other task arguments, and errors go to
        // RepositoryTask mode 9.
        proxy.subscribe(Functions.emptyConsumer(), new RepositoryTask(9));
    }

    public final SingleMap verifyModules(int path, boolean autoLogout) {
        Optional empty = Optional.EMPTY;

        Single source = Single.just(empty);

        List<BaseModule> modules = DataCenter.getInstance().modules;
        if (modules != null && !modules.isEmpty()) {
            for (BaseModule module : modules) {
                // Each module adds one zip stage through mode 8. Example: two modules give
                // zip(zip(just(EMPTY), just(EMPTY)), just(EMPTY)); a null or empty list leaves
                // just(EMPTY).
                source = Single.zip(source, Single.just(empty), new ConfigResultMapper(8));
            }
        }

        Single observed = source.observeOn(AndroidSchedulers.mainThread());
        SingleMap mapped = new SingleMap<>(observed, new ConfigResultMapper(27));
        Single checked = new SingleFlatMap<>(mapped, new ModuleCheckMapper(autoLogout))
            .observeOn(AndroidSchedulers.mainThread());
        // path reaches only this last step, where VerifyResultHandler mode 0 handles the checked
        // result.
        return new SingleMap<>(checked, new VerifyResultHandler(this, path, 0));
    }

    public final SingleResumeNext fetchSelfInfo(int path) {
        // Called for its side effect: it wires SelfInfoProxy and MessageManager before the cached
        // info is read.
        SelfRepository.getInstance();
        InfoBean baseData = SelfInfoProxy.getInstance().info;

        // the cached info is only reused for path 0
        Single source;
        // Example: path 0 with cached info emits that info without a request; path 1 always asks
        // the server, even when info is cached.
        if (path != 0 || baseData == null) {
            source = new HttpBuilder("/api/user/info")
                .executeAs(InfoBean.class);
        } else {
            source = Single.just(baseData);
        }
        Single observed = source.observeOn(AndroidSchedulers.mainThread());
        Single handled = new SingleFlatMap<>(observed, new VerifyResultHandler(this, path, 2))
            .observeOn(AndroidSchedulers.mainThread());
        Single processed = new SingleFlatMap<>(handled, new RepositoryTask(7))
            .observeOn(AndroidSchedulers.mainThread());
        SingleMap mapped = new SingleMap<>(processed, new VerifyResultHandler(this, path, 1));
        // On an error anywhere above, StepFunction mode 17 supplies the Single to continue with.
        return new SingleResumeNext<>(mapped, new StepFunction(this, 17));
    }

    /**
     * Guest login: posts loginByGuestV2, stores the token, then fetches the self info.
     */
    public final Single loginByGuest() {
        // Deferred so the request is built on each subscription, not when loginByGuest is called.
        Single request = Single.defer(() -> (Single) new RepositoryTask(1).apply(null))
            .observeOn(AndroidSchedulers.mainThread());
        SingleMap stored = new SingleMap<>(request, new RepositoryTask(2));
        return new SingleFlatMap<>(stored, new StepFunction(this, 16));
    }

    /**
     * Google login: the Google ID token of the credential signs in to Firebase, whose ID token is
     * posted to loginByGoogle.
     */
    public final Single loginByGoogle(GetCredentialResponse response) {
        // The credential is read only on subscription; its token then goes to
        // LoginByProviderCallable built with 0, while loginByDypns passes its raw payload with 1.
        Single idToken = Single.defer(() -> (Single) new RepositoryTask(12).apply(response));
        return idToken.flatMap(token -> (Single) new LoginByProviderCallable(this, (String) token, 0).call());
    }

    public final Single loginByDypns(String payload) {
        // Single.defer invokes the callable anew on each subscription, so each subscriber gets a
        // fresh call.
        return Single.defer(new LoginByProviderCallable(this, payload, 1));
    }
}
