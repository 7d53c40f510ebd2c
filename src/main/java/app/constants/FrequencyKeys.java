/*
 * Holds the frequency strings "1" and "5" in instance fields of the single shared instance. They
 * are returned as text, not numbers, so parse them before doing any arithmetic.
 */
package app.constants;

public final class FrequencyKeys {
    public static final FrequencyKeys instance = new FrequencyKeys();

    private FrequencyKeys() {
    }

    private String five = "5";
    private String one = "1";

    public final String getOne() {
        return this.one;
    }

    public final String getFive() {
        return this.five;
    }

    public static final int limit = 8;
}
