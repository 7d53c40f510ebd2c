/*
 * Keeps progress codes 0, 1 and 2, read through instance getters on INSTANCE.
 */
package app.constants;

/**
 * Provide progress codes
 */
public final class ProgressCodes {

    /**
     * Placed before INSTANCE, but constant variables are set before other static initializers, so
     * their order does not change their values.
     */
    private static final int zero = 0;
    public static final ProgressCodes INSTANCE = new ProgressCodes();
    private static final int one = 1;
    private static final int two = 2;

    private ProgressCodes() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public int getTwo() {
        return two;
    }
    public int getZero() {
        return zero;
    }
    public int getOne() {
        return one;
    }


}
