/*
 * Names the actions of a room in PascalCase: messages, clearing the screen, lianMai, tasks,
 * camera, mic, leaving a seat, settings and outfits. Each is a public field with a final getter
 * that needs INSTANCE.
 */
package app.constants;

public final class RoomActions {

    public static final RoomActions INSTANCE = new RoomActions();

    // room actions
    public static final String message = "Message";

    public static final String clearScreen = "ClearScreen";

    public static final String lianMai = "LianMai";

    public static final String task = "Task";

    public static final String openCamera = "OpenCamera";

    public static final String mic = "Mic";

    public static final String leaveSeat = "LeaveSeat";

    public static final String setting = "Setting";

    public static final String outfit = "Outfit";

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
