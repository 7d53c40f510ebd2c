package app.constants;

public final class MediaTypeKeys {
    public static final MediaTypeKeys instance = new MediaTypeKeys();

    private MediaTypeKeys() {
    }

    /**
     * Lowercase singular words; "pictures" or "Video" will not match under equals.
     */
    private final String picture = "picture";
    private final String video = "video";


    public final String getPicture() {
        return this.picture;
    }

    public final String getVideo() {
        return this.video;
    }

}
