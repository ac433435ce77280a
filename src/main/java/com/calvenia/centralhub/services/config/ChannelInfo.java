package com.calvenia.centralhub.services.config;

/**
 * The distribution channel, sent in the channel header.
 */
public class ChannelInfo {
    private final String channelCode;

    public ChannelInfo(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelCode() {
        return channelCode;
    }
}
