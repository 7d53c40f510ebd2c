package app.constants;

public final class NewcomerKeys {

    public static final NewcomerKeys INSTANCE = new NewcomerKeys();

    // newcomer keys
    private static final String newcomerTask = "newcomerTask";

    /**
     * Capitalised "Quiz", unlike the two camelCase keys beside it, so equals("quiz") returns
     * false.
     */
    private static final String quiz = "Quiz";

    private static final String luckyGiftWindow = "luckyGiftWindow";

    private NewcomerKeys() {
    }

    public final String getNewcomerTask() {
        return newcomerTask;
    }

    public final String getQuiz() {
        return quiz;
    }

    public final String getLuckyGiftWindow() {
        return luckyGiftWindow;
    }

}
