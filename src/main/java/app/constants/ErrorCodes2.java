package app.constants;

/**
 * Provides some error code variables
 */
public final class ErrorCodes2 {

    public static final ErrorCodes2 INSTANCE = new ErrorCodes2();

    /**
     * Both codes are negative and equal the -1 and -2 in ResultCodes, so the int alone cannot
     * identify its source.
     */
    public static final int noneCode = -1;
    public static final int failedCode = -2;

    private ErrorCodes2() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public int getNoneCode() {
        return noneCode;
    }
    public int getFailedCode() {
        return failedCode;
    }

}
