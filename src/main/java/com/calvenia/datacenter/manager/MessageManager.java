/*
 * Tracks the unread message count across sessions through LoginDispatcher.Listener callbacks. Each
 * login fires a request whose result overwrites unreadCount on the main thread. A failure goes to
 * ConfigResultMapper(4) and keeps the previous count. A logout sets the count to zero right away,
 * without a request.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.MessageUnreadBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.LoginDispatcher;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads the count of unread messages on each login and clears it on logout.
 */
public class MessageManager implements LoginDispatcher.Listener {
    public static MessageManager instance;

    public boolean initialized;

    public Listener mapper;

    public int unreadCount;

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    @Override
    public void onLogin(InfoBean info) {
        new HttpBuilder("/api/hall/messageUnread").executeAs(MessageUnreadBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> unreadCount = ((MessageUnreadBean) bean).getCount(), new ConfigResultMapper(4));
    }

    @Override
    public void onLogout() {
        // Only the count is reset; initialized and mapper keep their values.
        unreadCount = 0;
    }

    /**
     * Declares nothing: ConfigResultMapper(18) is held as mapper.
     */
    public interface Listener {
    }
}
