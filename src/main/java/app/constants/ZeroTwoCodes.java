package app.constants;

public final class ZeroTwoCodes {
    public static final ZeroTwoCodes instance = new ZeroTwoCodes();

    private ZeroTwoCodes() {
    }

    /**
     * Only 0 and 2 are defined; other ints match neither getter.
     */
    private final int zero = 0;
    private final int two = 2;


    public final int getTwo() {
        return this.two;
    }

    public final int getZero() {
        return this.zero;
    }

}
