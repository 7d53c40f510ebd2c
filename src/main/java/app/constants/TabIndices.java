/*
 * Keeps tab indices 0 to 5 as private ints, each read through an instance getter on INSTANCE.
 */
package app.constants;

/**
 * Provides some tab indices variables
 */
public final class TabIndices {

    /**
     * Sits before INSTANCE while the rest follow it; all are constant variables, initialized ahead
     * of other static initializers, so the order does not change any value.
     */
    private static final int tabZero = 0;
    public static final TabIndices INSTANCE = new TabIndices();
    private static final int tabOne = 1;
    private static final int tabTwo = 2;
    private static final int tabThree = 3;
    private static final int tabFour = 4;
    private static final int tabFive = 5;

    private TabIndices() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public int getTabFive() {
        return tabFive;
    }
    public int getTabOne() {
        return tabOne;
    }
    public int getTabThree() {
        return tabThree;
    }
    public int getTabZero() {
        return tabZero;
    }
    public int getTabFour() {
        return tabFour;
    }
    public int getTabTwo() {
        return tabTwo;
    }


}
