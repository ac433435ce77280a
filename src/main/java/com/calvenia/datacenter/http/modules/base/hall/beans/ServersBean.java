/*
 * Gives the server list value equality: two lists are equal when they hold equal servers in the
 * same order, since List.equals compares them element by element through ServerBean.equals.
 */
package com.calvenia.datacenter.http.modules.base.hall.beans;

import java.util.List;
import java.util.Objects;

/**
 * The VPN servers from /api/hall/servers: {"servers": [{"name", "host", "port"}]}.
 */
public class ServersBean {
    private List<ServerBean> servers;

    public List<ServerBean> getServers() {
        return servers;
    }

    @Override
    public boolean equals(Object o) {
        // Two absent lists are equal; an empty list and a null one differ.
        return o instanceof ServersBean && Objects.equals(servers, ((ServersBean) o).servers);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(servers);
    }

    public static class ServerBean {
        private String name;
        private String host;
        private int port;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ServerBean)) {
                return false;
            }
            ServerBean that = (ServerBean) o;
            // name and host may be null on both sides and still match.
            return port == that.port && Objects.equals(name, that.name) && Objects.equals(host, that.host);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, host, port);
        }
    }
}
