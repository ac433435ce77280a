/*
 * Requests the lottery description on each init call and stores it in desc on the main thread. A
 * failed request goes to ConfigResultMapper(3) and leaves desc as it was.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.LotteryDescBean;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads the lottery description.
 */
public class LotteryManager {
    public static LotteryManager instance;

    /**
     * Null until the first successful response arrives.
     */
    public String desc;

    public static LotteryManager getInstance() {
        if (instance == null) {
            instance = new LotteryManager();
        }
        return instance;
    }

    public void init() {
        new HttpBuilder("/api/hall/lotteryDesc").executeAs(LotteryDescBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> desc = ((LotteryDescBean) bean).getDesc(), new ConfigResultMapper(3));
    }
}
