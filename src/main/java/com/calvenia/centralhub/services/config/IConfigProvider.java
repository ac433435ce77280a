package com.calvenia.centralhub.services.config;

import com.calvenia.centralhub.services.config.beans.LocalConfigBean;

/**
 * The bundled local config plus the channel and platform it names.
 */
public interface IConfigProvider {
    ChannelInfo getChannelInfo();

    PlatformInfo getPlatformInfo();

    LocalConfigBean getConfig();
}
