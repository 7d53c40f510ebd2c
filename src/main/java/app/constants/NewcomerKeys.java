/*
 * Names newcomer keys with static getters; quiz is "Quiz" with a capital, unlike the camelCase
 * others, so case-sensitive lookups must use it as written.
 */
package app.constants;

public final class NewcomerKeys {

    public static final NewcomerKeys INSTANCE = new NewcomerKeys();

    // newcomer keys
    public static final String newcomerTask = "newcomerTask";

    public static final String quiz = "Quiz";

    public static final String luckyGiftWindow = "luckyGiftWindow";

    private NewcomerKeys() {
    }

    public static String getNewcomerTask() {
        return newcomerTask;
    }

    public static String getQuiz() {
        return quiz;
    }

    public static String getLuckyGiftWindow() {
        return luckyGiftWindow;
    }

}
