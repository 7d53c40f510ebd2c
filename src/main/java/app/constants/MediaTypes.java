/*
 * Names the media types text, picture and video, each a public field with an INSTANCE getter.
 */
package app.constants;

public final class MediaTypes {

    public static final MediaTypes INSTANCE = new MediaTypes();

    // media types
    public static final String text = "text";

    public static final String picture = "picture";

    public static final String video = "video";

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
