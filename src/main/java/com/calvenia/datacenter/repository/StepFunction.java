package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.exceptions.ApiException;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleResumeNext;

/**
 * Steps of the login chains and of fetchSelfInfo. 15 and 18 pass the login bean on to the token
 * store; 16 and 19 go on with the self info once the token is stored; 17 is the error resume of
 * fetchSelfInfo: a token the server no longer accepts (100/101) logs out through verifyModules
 * with autoLogout, then the error goes on; any other error goes on at once.
 */
public final class StepFunction implements Function {
    public final VerifyRepository repository;
    public final int step;

    public StepFunction(VerifyRepository repository, int step) {
        this.repository = repository;
        this.step = step;
    }

    @Override
    public Object apply(Object o) {
        switch (step) {
            case 15:
            case 18:
                return Single.just(o);
            case 17: {
                Throwable error = (Throwable) o;
                if (error instanceof ApiException
                        && (((ApiException) error).code == 100 || ((ApiException) error).code == 101)) {
                    SingleResumeNext logout = new SingleResumeNext<>(repository.verifyModules(0, true),
                            new ErrorRethrower(0, error));
                    return new SingleFlatMap<>(logout, new ErrorRethrower(1, error));
                }
                return Single.error(error);
            }
            default:
                return repository.fetchSelfInfo(1);
        }
    }
}
