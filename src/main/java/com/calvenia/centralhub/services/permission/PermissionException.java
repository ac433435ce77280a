package com.calvenia.centralhub.services.permission;

/**
 * A permission the user did not grant; not shown as an error toast.
 */
public class PermissionException extends Exception {
    public PermissionException(String message) {
        super(message);
    }
}
