/*
 * Holds int mode codes; codeZero and codeFour are private, codeTwo and codeThree are public, and
 * the getters mix static and INSTANCE access.
 */
package app.constants;

public final class IntModeCodes {

    public static final IntModeCodes INSTANCE = new IntModeCodes();

    // mode codes
    private static final int codeZero = 0;

    /**
     * Same numbers as IntStatusCodes.codeTwo and codeThree, so a plain == cannot tell which class
     * a code came from.
     */
    public static final int codeTwo = 2;

    public static final int codeThree = 3;

    private static final int codeFour = 4;

    private IntModeCodes() {
    }

    public final int getCodeZero() {
        return codeZero;
    }

    public static int getCodeTwo() {
        return codeTwo;
    }

    public final int getCodeThree() {
        return codeThree;
    }

    public static int getCodeFour() {
        return codeFour;
    }

}
