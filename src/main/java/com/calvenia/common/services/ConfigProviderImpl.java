/*
 * Loads the bundled config once, in the constructor, and serves the same three objects from then
 * on. The getters never re-read the asset.
 */
package com.calvenia.common.services;

import com.blankj.utilcode.util.ResourceUtils;
import com.calvenia.centralhub.services.config.ChannelInfo;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.PlatformInfo;
import com.calvenia.centralhub.services.config.beans.LocalConfigBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * The bundled config, asset config/local_config.json; its "channel" key is the channel code.
 */
public class ConfigProviderImpl implements IConfigProvider {
    public final LocalConfigBean config;
    public final ChannelInfo channelInfo;
    public final PlatformInfo platformInfo;

    public ConfigProviderImpl() {
        // The same JSON text is parsed twice: once by Gson into LocalConfigBean, and once as a
        // tree to pull out "channel".
        String json = ResourceUtils.readAssets2String("config/local_config.json");
        config = new Gson().fromJson(json, LocalConfigBean.class);
        JsonElement channel = JsonParser.parseString(json).getAsJsonObject().get("channel");
        // A missing "channel" key gives an empty channel code rather than a null, so ChannelInfo
        // always holds a string.
        channelInfo = new ChannelInfo(channel == null ? "" : channel.getAsString());
        // The platform comes from the parsed bean, so it depends on the Gson mapping of
        // LocalConfigBean.
        platformInfo = new PlatformInfo(config.getPlatform());
    }

    @Override
    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    @Override
    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    @Override
    public LocalConfigBean getConfig() {
        return config;
    }
}
