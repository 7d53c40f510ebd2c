/*
 * Keeps link and pop strings plus a limit; the strings are private and read through instance
 * getters on INSTANCE.
 */
package app.constants;

/**
 * Link pop keys
 */
public final class LinkPopKeys {

    public static final LinkPopKeys INSTANCE = new LinkPopKeys();

    private static String link = "Link";
    private static String pop = "pop";

    public static final int MAX_COUNT = 8;


    private LinkPopKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getLink() {
        return link;
    }
    public String getPop() {
        return pop;
    }

}
