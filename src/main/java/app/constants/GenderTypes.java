/*
 * Names gender types as lower-case "girl" and "boy", unlike the upper-case GenderValues, so equals
 * between the two sets is false.
 */
package app.constants;

public final class GenderTypes {

    public static final GenderTypes INSTANCE = new GenderTypes();

    // gender types
    public static final String girl = "girl";

    public static final String boy = "boy";

    private GenderTypes() {
    }

    public static String getGirl() {
        return girl;
    }

    public static String getBoy() {
        return boy;
    }

}
