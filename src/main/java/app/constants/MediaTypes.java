package app.constants;

/**
 * Lowercase media type strings. equals is case-sensitive, so "Text" would not match getText().
 */
public final class MediaTypes {

    public static final MediaTypes INSTANCE = new MediaTypes();

    // media types
    private static final String text = "text";

    private static final String picture = "picture";

    private static final String video = "video";

    private MediaTypes() {
    }

    public final String getText() {
        return text;
    }

    public final String getPicture() {
        return picture;
    }

    public final String getVideo() {
        return video;
    }

}
