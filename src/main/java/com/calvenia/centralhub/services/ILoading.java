package com.calvenia.centralhub.services;

/**
 * Shows a loading indicator.
 */
public interface ILoading {
    void show();
}
