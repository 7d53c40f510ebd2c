/*
 * Holds a private "system" key that can be read only through the static getSystem.
 */
package app.constants;

public final class SystemKeys {

    public static final SystemKeys INSTANCE = new SystemKeys();

    // system keys
    private static final String system = "system";

    private SystemKeys() {
    }

    public static String getSystem() {
        return system;
    }

}
