/*
 * Provides the ints 0 and 2. zero is public and has an instance getter on ZeroTwoCodes.instance,
 * while two is private and read only through the static getTwo.
 */
package app.constants;

public final class ZeroTwoCodes {
    public static final ZeroTwoCodes instance = new ZeroTwoCodes();

    private ZeroTwoCodes() {
    }

    public static final int zero = 0;
    private static final int two = 2;


    public static int getTwo() {
        return two;
    }

    public final int getZero() {
        return this.zero;
    }

}
