/*
 * Holds upper-case gender values read through INSTANCE; even equalsIgnoreCase won't match them to
 * GenderTypes, whose words differ.
 */
package app.constants;

public final class GenderValues {

    public static final GenderValues INSTANCE = new GenderValues();

    // gender values
    public static final String female = "FEMALE";

    public static final String male = "MALE";

    private GenderValues() {
    }

    public final String getFemale() {
        return female;
    }

    public final String getMale() {
        return male;
    }

}
