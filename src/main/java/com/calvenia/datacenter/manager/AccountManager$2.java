package com.calvenia.datacenter.manager;

import android.os.CountDownTimer;

/**
 * The VIP expiry timer of AccountManager. It is started with the interval equal to the whole
 * time, so it only finishes once and then marks the VIP expired.
 */
public final class AccountManager$2 extends CountDownTimer {
    public final AccountManager manager;

    public AccountManager$2(AccountManager manager, long millisInFuture, long countDownInterval) {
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
