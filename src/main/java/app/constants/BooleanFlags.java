/*
 * Holds two flag keys and a textual true value that other classes can read only through
 * getTrueValue.
 */
package app.constants;

public final class BooleanFlags {

    public static final BooleanFlags INSTANCE = new BooleanFlags();

    // boolean flags
    public static final String trueFlag = "trueflag";

    public static final String falseFlag = "falseflag";

    private static final String trueValue = "true";

    private static final String falseValue = "false";

    private BooleanFlags() {
    }

    public final String getTrueFlag() {
        return trueFlag;
    }

    public final String getFalseFlag() {
        return falseFlag;
    }

    public final String getTrueValue() {
        return trueValue;
    }

}
