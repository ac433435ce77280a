package com.calvenia.centralhub.services.config;

/**
 * The platform name, sent in the platform header.
 */
public class PlatformInfo {
    private final String platform;

    public PlatformInfo(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
