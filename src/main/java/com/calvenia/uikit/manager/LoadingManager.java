package com.calvenia.uikit.manager;

import com.calvenia.centralhub.services.ILoading;

/**
 * ILoading has no hide, so the loading notice is a transient toast.
 */
public class LoadingManager implements ILoading {
    @Override
    public void show() {
        ToastManager.getInstance().showMessage("Loading…");
    }
}
