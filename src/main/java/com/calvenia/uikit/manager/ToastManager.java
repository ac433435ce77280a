/*
 * One shared instance posts each toast through ThreadUtils.runOnUiThread, so any thread may call
 * it.
 */
package com.calvenia.uikit.manager;

import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Shows messages and errors as Android toasts, on the main thread.
 */
public class ToastManager {
    public static ToastManager instance;

    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /**
     * Plain messages use the short duration.
     */
    public void showMessage(String message) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Errors use the long duration, so they stay on screen longer than messages.
     */
    public void showError(String message) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), message, Toast.LENGTH_LONG).show());
    }
}
