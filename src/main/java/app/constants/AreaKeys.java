/*
 * Holds the area key string; getArea is reached through INSTANCE because the private constructor
 * allows no other object.
 */
package app.constants;

public final class AreaKeys {

    public static final AreaKeys INSTANCE = new AreaKeys();

    // area keys
    public static final String area = "area";

    private static final String common = "common";

    private AreaKeys() {
    }

    public final String getArea() {
        return area;
    }

}
