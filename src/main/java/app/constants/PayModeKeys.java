/*
 * Keeps the pay modes "free" and "buy" as private static constants, reachable only through static
 * getters. It also has a public int limit of 8 that is inlined into callers at compile time.
 */
package app.constants;

public final class PayModeKeys {
    public static final PayModeKeys instance = new PayModeKeys();

    private PayModeKeys() {
    }

    private static final String free = "free";
    private static final String buy = "buy";

    public static String getBuy() {
        return buy;
    }

    public static String getFree() {
        return free;
    }

    public static final int limit = 8;
}
