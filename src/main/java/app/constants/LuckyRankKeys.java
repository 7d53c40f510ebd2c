package app.constants;

public final class LuckyRankKeys {
    public static final LuckyRankKeys instance = new LuckyRankKeys();

    private LuckyRankKeys() {
    }

    /**
     * All three start with a capital letter, unlike most keys here; equals is case-sensitive.
     */
    private final String luckyRank = "LuckyRank";
    private final String winningRecord = "WinningRecord";
    private final String luckyRule = "LuckyRule";


    public final String getLuckyRank() {
        return this.luckyRank;
    }

    public final String getLuckyRule() {
        return this.luckyRule;
    }

    public final String getWinningRecord() {
        return this.winningRecord;
    }

}
