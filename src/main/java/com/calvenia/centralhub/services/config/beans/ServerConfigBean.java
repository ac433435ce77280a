package com.calvenia.centralhub.services.config.beans;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Server config: the bundled one (LocalConfigBean.serverConfig) until the API server answers
 * /api/base/serverConfig, whose data is this bean's data.
 */
@Keep
public class ServerConfigBean {
    private DataBean data;

    public ServerConfigBean() {
    }

    public ServerConfigBean(DataBean data) {
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ServerConfigBean{apiV2=" + data.apiV2 + ", version=" + data.version + ", api=" + data.api + '}';
    }

    @Keep
    public static class DataBean {
        private boolean apiV2;
        private VersionBean version;
        // API server base urls
        private List<String> api;

        public boolean isApiV2() {
            return apiV2;
        }

        public VersionBean getVersion() {
            return version;
        }

        public List<String> getApi() {
            return api;
        }
    }
}
