/*
 * Names two media types. picture is public and video is private, so getVideo is the only way other
 * classes read the video key. Both getters are static.
 */
package app.constants;

public final class MediaTypeKeys {
    public static final MediaTypeKeys instance = new MediaTypeKeys();

    private MediaTypeKeys() {
    }

    public static final String picture = "picture";
    private static final String video = "video";


    public static String getPicture() {
        return picture;
    }

    public static String getVideo() {
        return video;
    }

}
