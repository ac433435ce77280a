package com.calvenia.datacenter.proxy.beans;

/**
 * Per-user settings, stored in the user's own MMKV store.
 */
public class UserSettingInfo {
}
