/*
 * Holds two private comment keys that other classes can read only through the static getters,
 * without INSTANCE.
 */
package app.constants;

public final class CommentKeys {

    public static final CommentKeys INSTANCE = new CommentKeys();

    // comment keys
    private static final String commentOne = "commentOne";

    private static final String commentTwo = "commentTwo";

    private CommentKeys() {
    }

    public static String getCommentOne() {
        return commentOne;
    }

    public static String getCommentTwo() {
        return commentTwo;
    }

}
