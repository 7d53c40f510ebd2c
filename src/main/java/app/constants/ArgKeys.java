/*
 * Names the argument keys for a trigger page and a tab type; the instance getters go through
 * INSTANCE, while pageSource is static.
 */
package app.constants;

public final class ArgKeys {

    public static final ArgKeys INSTANCE = new ArgKeys();

    // arg keys
    public static final String argTriggerPage = "ARG_TRIGGER_PAGE";

    public static final String argTabType = "ARG_TAB_TYPE";

    public static final int MAX_ARGS = 8;

    private ArgKeys() {
    }

    public final String getArgTriggerPage() {
        return argTriggerPage;
    }

    public final String getArgTabType() {
        return argTabType;
    }

    /**
     * A method that returns a literal is not inlined into callers the way the public constant
     * fields are.
     */
    public static String pageSource() {
        return "page_source";
    }
}
