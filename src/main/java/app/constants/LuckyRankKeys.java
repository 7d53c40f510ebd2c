/*
 * Provides three capitalised keys, "LuckyRank", "WinningRecord" and "LuckyRule", through static
 * getters. Only luckyRule is also a public field. Matching is case-sensitive, so lower-case
 * variants will not equal these keys.
 */
package app.constants;

public final class LuckyRankKeys {
    public static final LuckyRankKeys instance = new LuckyRankKeys();

    private LuckyRankKeys() {
    }

    private static final String luckyRank = "LuckyRank";
    private static final String winningRecord = "WinningRecord";
    public static final String luckyRule = "LuckyRule";


    public static String getLuckyRank() {
        return luckyRank;
    }

    public static String getLuckyRule() {
        return luckyRule;
    }

    public static String getWinningRecord() {
        return winningRecord;
    }

}
