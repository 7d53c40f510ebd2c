/*
 * Keeps two negative integer error codes as private instance constants that can only be read
 * through getters on ErrorCodes.instance. getErrorCodeA returns -1001 and getErrorCodeB returns
 * -1002.
 */
package app.constants;

public final class ErrorCodes {
    public static final ErrorCodes instance = new ErrorCodes();

    private ErrorCodes() {
    }

    private final int errorCodeA = -1001;
    private final int errorCodeB = -1002;

    public final int getErrorCodeB() {
        return this.errorCodeB;
    }

    public final int getErrorCodeA() {
        return this.errorCodeA;
    }

}
