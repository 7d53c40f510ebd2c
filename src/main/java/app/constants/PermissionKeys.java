/*
 * Keeps permission name strings in upper case, private and read through instance getters on
 * INSTANCE.
 */
package app.constants;

/**
 * Permission keys
 */
public final class PermissionKeys {

    public static final PermissionKeys INSTANCE = new PermissionKeys();

    /**
     * Equals is case sensitive, so a lower case camera string would not match this value.
     */
    private static final String camera = "CAMERA";
    private static final String microphone = "MICROPHONE";
    private static final String message = "MESSAGE";

    private PermissionKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getCamera() {
        return camera;
    }
    public String getMicrophone() {
        return microphone;
    }

}
