/*
 * Maps the integers 0 to 6 to named getters, all reached through the class or its single INSTANCE.
 */
package app.analytics;

/** Integer type constants. */
public final class ItemTypes {
    public static final ItemTypes INSTANCE = new ItemTypes();

    private ItemTypes() {}

    /**
     * Each constant's value equals its name's number, so getTypeZero() returns 0 and getTypeSix()
     * returns 6.
     */
    private static final int zeroType  = 0;
    private static final int oneType   = 1;
    private static final int twoType   = 2;
    private static final int threeType = 3;
    private static final int fourType  = 4;
    private static final int fiveType  = 5;
    private static final int sixType   = 6;

    public static int getTypeOne() {
        return oneType;
    }

    /**
     * The only instance getter here; call as ItemTypes.INSTANCE.getTypeTwo().
     */
    public final int getTypeTwo() {
        return twoType;
    }

    public static int getTypeThree() {
        return threeType;
    }

    public static int getTypeFour() {
        return fourType;
    }

    public static int getTypeFive() {
        return fiveType;
    }

    public static int getTypeZero() {
        return zeroType;
    }

    public static int getTypeSix() {
        return sixType;
    }

    /** Hang-up reason of a call that ended normally. */
    public static final int typeSuccess = oneType;
}
