/*
 * Builds on call a login Single chain that sends the payload string to a passport endpoint. Kind 0
 * uses the Google endpoint and every other kind uses the Dypns endpoint, each parsed into its own
 * bean type. Both chains take the same shape: the response is observed on the Android main thread,
 * flat-mapped through a StepFunction bound to the repository, mapped by a RepositoryTask, then
 * flat-mapped through a second StepFunction. Only the endpoint, bean and step numbers differ
 * between branches (15, 6, 16 for Dypns; 18, 8, 19 for Google).
 */
package com.calvenia.datacenter.repository;

import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGoogleBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class LoginByProviderCallable implements Callable {

    public final VerifyRepository repository;
    public final String payload;
    public final int kind;

    public LoginByProviderCallable(@NonNull final VerifyRepository repository, //
                                   @NonNull final String payload, //
                                   final int kind) {
        this.kind = kind;
        this.repository = repository;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        // The default label comes first but still matches only kinds other than 0, so kind 0
        // reaches the Google branch below.
        switch (kind) {
            default: {
                final HashMap<String, Object> params = new HashMap<>();
                params.put("payload", payload);
                final HttpBuilder builder = new HttpBuilder("/api/user/passport/loginByDypns");
                builder.params = params;
                final Single response = builder.executeAs(LoginByDypnsBean.class)//
                        .observeOn(AndroidSchedulers.mainThread());
                // The second observeOn puts the RepositoryTask mapping back on the main thread,
                // whatever thread the StepFunction's inner Single emits on.
                final Single stepped = new SingleFlatMap<>(response, new StepFunction(repository, 15))//
                        .observeOn(AndroidSchedulers.mainThread());
                // The mapped result feeds the final StepFunction, whose Single is what the caller
                // subscribes to.
                final SingleMap mapped = new SingleMap<>(stepped, new RepositoryTask(6));
                return new SingleFlatMap<>(mapped, new StepFunction(repository, 16));
            }
            case 0: {
                final HashMap<String, Object> params = new HashMap<>();
                params.put("payload", payload);
                final HttpBuilder builder = new HttpBuilder("/api/user/passport/loginByGoogle");
                builder.params = params;
                final Single response = builder.executeAs(LoginByGoogleBean.class)//
                        .observeOn(AndroidSchedulers.mainThread());
                final Single stepped = new SingleFlatMap<>(response, new StepFunction(repository, 18))//
                        .observeOn(AndroidSchedulers.mainThread());
                final SingleMap mapped = new SingleMap<>(stepped, new RepositoryTask(8));
                return new SingleFlatMap<>(mapped, new StepFunction(repository, 19));
            }
        }
    }
}
