/*
 * One shared Gson. The field is public and not final, so it can be replaced.
 */
package com.calvenia.datacenter.gson;

import com.google.gson.Gson;

/**
 * Shared Gson instance.
 */
public final class Gsons {
    public static Gson gson = new Gson();
}
