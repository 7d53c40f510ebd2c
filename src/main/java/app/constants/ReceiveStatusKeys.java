/*
 * Keeps four receive status strings as public constants, each also returned by an instance getter
 * on INSTANCE.
 */
package app.constants;

/**
 * Receive status Keys
 */
public final class ReceiveStatusKeys {

    public static final ReceiveStatusKeys INSTANCE = new ReceiveStatusKeys();

    public static final String unFinished = "unFinished";
    /**
     * finished also appears in TaskStatusKeys with the same text.
     */
    public static final String finished = "finished";
    public static final String received = "received";
    /**
     * Camel case with a capital after un, so unstarted in lower case would not match.
     */
    public static final String unStarted = "unStarted";

    private ReceiveStatusKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getFinished() {
        return finished;
    }
    public String getReceived() {
        return received;
    }
    public String getUnFinished() {
        return unFinished;
    }
    public String getUnStarted() {
        return unStarted;
    }

}
