/*
 * Holds three integer key codes as public compile-time constants. Each is also returned by a
 * static getter, so callers can compare an incoming key code against them without the instance.
 */
package app.constants;

public final class ArrowKeyCodes {
    public static final ArrowKeyCodes instance = new ArrowKeyCodes();

    private ArrowKeyCodes() {
    }

    public static final int left = 37;
    public static final int up = 38;
    public static final int right = 39;


    public static int getLeft() {
        return left;
    }

    public static int getRight() {
        return right;
    }

    public static int getUp() {
        return up;
    }

}
