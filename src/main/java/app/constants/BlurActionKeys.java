/*
 * Keeps the two blur action strings, read through static getters or the public fields directly.
 */
package app.constants;

/**
 * Blur action keys
 */
public final class BlurActionKeys {

    public static final BlurActionKeys INSTANCE = new BlurActionKeys();

    public static final String blur = "blur";
    /**
     * Same text as CountActionKeys.remove, so a comparison against either matches.
     */
    public static final String remove = "remove";


    private BlurActionKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getBlur() {
        return blur;
    }
    public static String getRemove() {
        return remove;
    }

}
