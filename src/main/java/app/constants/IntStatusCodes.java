/*
 * Holds five public int status codes from 0 to 4; only getCodeZero is static, and the others need
 * INSTANCE.
 */
package app.constants;

public final class IntStatusCodes {

    public static final IntStatusCodes INSTANCE = new IntStatusCodes();

    // status codes

    public static final int codeZero = 0;

    /**
     * These are compile-time constants: callers that use the fields keep the old number until they
     * are rebuilt, while calls to the getters see the new one.
     */
    public static final int codeOne = 1;

    public static final int codeTwo = 2;

    public static final int codeThree = 3;

    public static final int codeFour = 4;

    private IntStatusCodes() {
    }

    public static int getCodeZero() {
        return codeZero;
    }

    public final int getCodeOne() {
        return codeOne;
    }

    public final int getCodeTwo() {
        return codeTwo;
    }

    public final int getCodeThree() {
        return codeThree;
    }

    public final int getCodeFour() {
        return codeFour;
    }

}
