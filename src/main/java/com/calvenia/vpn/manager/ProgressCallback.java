/*
 * Receives progress as the amount done so far out of the total.
 */
package com.calvenia.vpn.manager;

public interface ProgressCallback {
    void onProgress(long current, long total);
}
