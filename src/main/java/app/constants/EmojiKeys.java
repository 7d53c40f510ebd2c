/*
 * Exposes one emoji shortcode, colons included, as a public static constant and through an
 * instance getter on EmojiKeys.instance.
 */
package app.constants;

public final class EmojiKeys {
    public static final EmojiKeys instance = new EmojiKeys();

    private EmojiKeys() {
    }

    public static final String fireEmoji = ":fire:";

    public final String getFireEmoji() {
        return this.fireEmoji;
    }

}
