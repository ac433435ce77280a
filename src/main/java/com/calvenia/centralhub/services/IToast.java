/*
 * Display contract for toasts. The two default methods only forward: showError(Throwable) goes to
 * handleError, and showText goes to showMessageById.
 */
package com.calvenia.centralhub.services;

/**
 * Toast messages and errors.
 */
public interface IToast {
    void showErrorById(int resId);

    void showMessageById(int resId);

    void showMessage(String message);

    void handleError(Throwable throwable);

    void showError(String message);

    default void showError(Throwable throwable) {
        handleError(throwable);
    }

    default void showText(int resId) {
        showMessageById(resId);
    }
}
