/*
 * Shows toasts through ToastManager, resolving resource ids against the application context, and
 * turns throwables into an error toast plus a logger entry unless they fall under the silenced
 * cases.
 */
package com.calvenia.common.services;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.manager.ToastManager;
import com.pulseglow.flow.R;

public class ToastImpl implements IToast {
    public static ToastImpl instance;

    @Override
    public void showErrorById(int resId) {
        ToastManager.getInstance().showError(Utils.getApp().getString(resId));
    }

    @Override
    public void showMessageById(int resId) {
        ToastManager.getInstance().showMessage(Utils.getApp().getString(resId));
    }

    @Override
    public void showMessage(String message) {
        ToastManager.getInstance().showMessage(message);
    }

    @Override
    public void handleError(Throwable throwable) {
        // Database errors stay silent until VerifyRepository reports verified; once verified they
        // are shown and logged like any other error.
        if (throwable instanceof DatabaseException) {
            if (!VerifyRepository.getInstance().verified) {
                return;
            }
        }
        if (throwable instanceof ApiException) {
            int code = ((ApiException) throwable).code;
            // These two API codes return before both the toast and the log, so they leave no trace
            // here.
            if (code == 100 || code == 101)
                return;
        }
        // A throwable with a null or empty message shows the common_failed text followed by its
        // class name, for example a bare NullPointerException ends with
        // java.lang.NullPointerException.
        showError(TextUtils.isEmpty(throwable.getLocalizedMessage()) ? Utils.getApp().getString(R.string.common_failed) + throwable.getClass().getName() : throwable.getLocalizedMessage());
        CentralHub.getService(ILogger.class).error("com.calvenia.common.services.ToastImpl", throwable.toString(), throwable);
    }

    @Override
    public void showError(String message) {
        ToastManager.getInstance().showError(message);
    }
}
