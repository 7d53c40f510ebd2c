/*
 * Keeps the count action strings, exposed both as public fields and as instance getters on
 * INSTANCE.
 */
package app.constants;

/**
 * Count action related keys
 */
public final class CountActionKeys {

    public static final CountActionKeys INSTANCE = new CountActionKeys();

    /**
     * Equal in value to BlurActionKeys.remove, so equals matches either.
     */
    public static final String remove = "remove";
    public static final String count = "count";

    private CountActionKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getCount() {
        return count;
    }
    public String getRemove() {
        return remove;
    }

}
