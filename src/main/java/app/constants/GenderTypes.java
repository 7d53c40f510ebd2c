package app.constants;

/**
 * Lowercase girl and boy. "girl" also appears, defined separately, in UserTabKeys.
 */
public final class GenderTypes {

    public static final GenderTypes INSTANCE = new GenderTypes();

    // gender types
    private static final String girl = "girl";

    private static final String boy = "boy";

    private GenderTypes() {
    }

    public final String getGirl() {
        return girl;
    }

    public final String getBoy() {
        return boy;
    }

}
