package com.calvenia.core;

/**
 * A value that may be absent; RxJava cannot emit null, so EMPTY stands for "no value".
 */
public class Optional<T> {
    public static final Optional EMPTY = new Optional<>(null);

    public final T value;

    public Optional(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
