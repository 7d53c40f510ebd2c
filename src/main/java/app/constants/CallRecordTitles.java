package app.constants;

/**
 * Readable call record titles, with their spaces and capitals.
 */
public final class CallRecordTitles {

    public static final CallRecordTitles INSTANCE = new CallRecordTitles();

    // call record titles
    private static final String rejectedCall = "Rejected call";

    private static final String randomMatch = "Random match";

    /**
     * This value contains the randomMatch text, so a contains check on "Random match" also matches
     * it.
     */
    private static final String freeRandomMatch = "Free Random match";

    private static final String videoCall = "Video Call";

    private static final String freeVideo = "Free Video";

    private static final String missedCall = "Missed call";

    private CallRecordTitles() {
    }

    public final String getRejectedCall() {
        return rejectedCall;
    }

    public final String getRandomMatch() {
        return randomMatch;
    }

    public final String getFreeRandomMatch() {
        return freeRandomMatch;
    }

    public final String getVideoCall() {
        return videoCall;
    }

    public final String getFreeVideo() {
        return freeVideo;
    }

    public final String getMissedCall() {
        return missedCall;
    }
}
