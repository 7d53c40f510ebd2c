package app.constants;

/**
 * Action names in PascalCase. "Message" here and "message" in EventKeys are different strings
 * under equals, so a lowercase lookup finds none of these values.
 */
public final class RoomActions {

    public static final RoomActions INSTANCE = new RoomActions();

    // room actions
    private static final String message = "Message";

    private static final String clearScreen = "ClearScreen";

    private static final String lianMai = "LianMai";

    private static final String task = "Task";

    private static final String openCamera = "OpenCamera";

    private static final String mic = "Mic";

    private static final String leaveSeat = "LeaveSeat";

    private static final String setting = "Setting";

    private static final String outfit = "Outfit";

    private RoomActions() {
    }

    public final String getMessage() {
        return message;
    }

    public final String getClearScreen() {
        return clearScreen;
    }

    public final String getLianMai() {
        return lianMai;
    }

    public final String getTask() {
        return task;
    }

    public final String getOpenCamera() {
        return openCamera;
    }

    public final String getMic() {
        return mic;
    }

    public final String getLeaveSeat() {
        return leaveSeat;
    }

    public final String getSetting() {
        return setting;
    }

    public final String getOutfit() {
        return outfit;
    }

}
