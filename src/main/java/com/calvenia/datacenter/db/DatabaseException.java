/*
 * A checked exception carrying only a message, with no cause attached.
 */
package com.calvenia.datacenter.db;

public class DatabaseException extends Exception {
    public DatabaseException(String message) {
        super(message);
    }
}
