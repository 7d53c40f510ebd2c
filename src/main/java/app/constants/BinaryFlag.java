/*
 * Provides the flags "0" and "1" as strings, not ints, through instance getters on BannerAdKeys'
 * sibling BinaryFlag.instance, so compare them with equals.
 */
package app.constants;

public final class BinaryFlag {
    public static final BinaryFlag instance = new BinaryFlag();

    private BinaryFlag() {
    }

    private final String zero = "0";
    private final String one = "1";


    public final String getOne() {
        return this.one;
    }

    public final String getZero() {
        return this.zero;
    }

}
