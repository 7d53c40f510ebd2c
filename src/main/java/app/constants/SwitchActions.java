package app.constants;

public final class SwitchActions {

    public static final SwitchActions INSTANCE = new SwitchActions();

    // switch actions
    private static final String remove = "remove";

    /**
     * switch is a Java keyword, so the field is named switchValue while the getter is getSwitch.
     */
    private static final String switchValue = "switch";

    private SwitchActions() {
    }

    public final String getRemove() {
        return remove;
    }

    public final String getSwitch() {
        return switchValue;
    }

}
