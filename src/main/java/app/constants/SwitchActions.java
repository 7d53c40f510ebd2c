/*
 * Names the remove and switch actions with static getters.
 */
package app.constants;

public final class SwitchActions {

    public static final SwitchActions INSTANCE = new SwitchActions();

    // switch actions
    public static final String remove = "remove";

    /**
     * switch is a Java keyword, so the field is named switchValue and its getter getSwitch.
     */
    private static final String switchValue = "switch";

    private SwitchActions() {
    }

    public static String getRemove() {
        return remove;
    }

    public static String getSwitch() {
        return switchValue;
    }

}
