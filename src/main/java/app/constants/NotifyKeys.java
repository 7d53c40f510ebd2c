/*
 * Keeps notification strings and a limit; messageDetail is read through a static getter.
 */
package app.constants;

/**
 * Notify Keys
 */
public final class NotifyKeys {

    public static final NotifyKeys INSTANCE = new NotifyKeys();

    private static String banner = "banner";
    private static String messageDetail = "message_detail";
    private static String reminderNotify = "reminder_notify";

    public static final int MAX_COUNT = 8;

    private NotifyKeys() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public static String getMessageDetail() {
        // Same text as PageKeys.messageDetail, so the two compare equal.
        return messageDetail;
    }

}
