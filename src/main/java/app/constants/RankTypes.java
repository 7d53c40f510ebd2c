/*
 * Names rank and audience type keys, each a public field with an INSTANCE getter.
 */
package app.constants;

public final class RankTypes {

    public static final RankTypes INSTANCE = new RankTypes();

    // rank types
    public static final String rank = "rank";

    public static final String audience = "audience";

    private RankTypes() {
    }

    public final String getRank() {
        return rank;
    }

    public final String getAudience() {
        return audience;
    }

}
