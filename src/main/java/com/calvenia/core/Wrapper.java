package com.calvenia.core;

/**
 * A mutable holder, e.g. a counter shared by callbacks on one thread.
 */
public class Wrapper<T> {
    public T value;

    public Wrapper(T value) {
        this.value = value;
    }
}
