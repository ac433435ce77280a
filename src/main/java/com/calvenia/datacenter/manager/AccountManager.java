package com.calvenia.datacenter.manager;

import android.os.CountDownTimer;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads the account info of the logged-in user into AccountInfoProxy (see LoadResultHandler mode
 * 0) and marks the VIP expired when its time runs out (ExpireTimer).
 */
public class AccountManager {
    public static AccountManager instance;

    public CountDownTimer expireTimer;

    public boolean vipExpired;

    public Listener listener;

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void init() {
        new HttpBuilder("/api/user/info").executeAs(InfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadResultHandler(this, 0), new ConfigResultMapper(0));
    }

    /**
     * loaded is true when the mark comes from a fresh account info load, false when the expiry
     * timer ran out.
     */
    public void updateVipExpired(boolean expired, boolean loaded) {
        vipExpired = expired;
    }

    public interface Listener {
        void onTrafficExhausted();
    }

    /**
     * The VIP expiry timer of AccountManager. It is started with the interval equal to the whole
     * time, so it only finishes once and then marks the VIP expired.
     */
    public static final class ExpireTimer extends CountDownTimer {
        public final AccountManager manager;

        public ExpireTimer(AccountManager manager, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.manager = manager;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            manager.expireTimer = null;
            manager.updateVipExpired(true, false);
        }
    }
}
