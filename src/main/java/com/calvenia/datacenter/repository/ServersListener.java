package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

/**
 * Told by ServersProxy of each new server list.
 */
public interface ServersListener {
    void onServersChanged(ServersBean servers);
}
