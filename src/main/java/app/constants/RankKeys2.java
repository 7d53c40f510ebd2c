/*
 * Keeps rank category and score label strings, each public field also returned by an instance
 * getter on INSTANCE.
 */
package app.constants;

/**
 * Provides some rank variables
 */
public final class RankKeys2 {

    public static final RankKeys2 INSTANCE = new RankKeys2();

    public static final String girl = "girl";
    public static final String cp = "cp";
    public static final String boy = "boy";
    private static final String bestCouple = "Best Couple";
    public static final String newGirls = "newGirls";
    /**
     * Contains a space and a capital, so it must match exactly, spaces included, when compared.
     */
    public static final String giftWall = "Gift wall";

    /**
     * Score labels; they share the String type with the categories above, so the compiler cannot
     * stop one being passed as the other.
     */
    public static final String wins = "wins";
    public static final String points = "points";


    private RankKeys2() {
        // no instances besides INSTANCE
    }


    /*
     * Getter
     */
    public String getBoy() {
        return boy;
    }
    public String getCp() {
        return cp;
    }
    public String getGiftWall() {
        return giftWall;
    }
    public String getGirl() {
        return girl;
    }
    public String getNewGirls() {
        return newGirls;
    }
    public String getPoints() {
        return points;
    }
    public String getWins() {
        return wins;
    }

}
