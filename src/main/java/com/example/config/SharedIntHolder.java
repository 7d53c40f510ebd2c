/*
 * Keeps one int in a static field behind a singleton, so getValue and setValue through any
 * reference share it; it reads 0 until first set.
 */
package com.example.config;

public final class SharedIntHolder {
    public static final SharedIntHolder instance = new SharedIntHolder();
    public static final int DEFAULT_VALUE = 8;
    private static int value;

    private SharedIntHolder() {
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        SharedIntHolder.value = value;
    }
}
