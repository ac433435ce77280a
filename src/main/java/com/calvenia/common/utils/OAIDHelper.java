package com.calvenia.common.utils;

/**
 * Holds the OAID once the device's identifier service has answered it.
 */
public class OAIDHelper {
    public static OAIDHelper instance;
    public String oaid;
}
