/*
 * Keeps task status strings; readyStatus is read through a static getter.
 */
package app.constants;

/**
 * Task status Keys
 */
public final class TaskStatusKeys {

    public static final TaskStatusKeys INSTANCE = new TaskStatusKeys();

    /**
     * Same text as ActiveStatusKeys.readyStatus, so the two compare equal.
     */
    private static final String readyStatus = "ready";
    private static final String finishedStatus = "finished";

    private TaskStatusKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getReadyStatus() {
        return readyStatus;
    }
}
