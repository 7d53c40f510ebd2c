package app.constants;

public final class ArrowKeyCodes {
    public static final ArrowKeyCodes instance = new ArrowKeyCodes();

    private ArrowKeyCodes() {
    }

    /**
     * Left, up and right are the consecutive ints 37, 38 and 39.
     */
    private final int left = 37;
    private final int up = 38;
    private final int right = 39;


    public final int getLeft() {
        return this.left;
    }

    public final int getRight() {
        return this.right;
    }

    public final int getUp() {
        return this.up;
    }

}
