/*
 * Keeps three negative result codes, -1 to -3, read through static getters, plus a limit.
 */
package app.constants;

/**
 * Result codes
 */
public final class ResultCodes {

    public static final ResultCodes INSTANCE = new ResultCodes();

    /**
     * -1 and -2 equal ErrorCodes2.noneCode and failedCode, so an int alone does not show its
     * source.
     */
    private static int codeNegOne = -1;
    private static int codeNegTwo = -2;
    private static int codeNegThree = -3;

    public static final int MAX_COUNT = 8;

    private ResultCodes() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static int getCodeNegOne() {
        return codeNegOne;
    }
    public static int getCodeNegThree() {
        return codeNegThree;
    }
    public static int getCodeNegTwo() {
        return codeNegTwo;
    }

}
