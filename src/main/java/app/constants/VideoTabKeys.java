/*
 * Keeps four video tab keys in private final instance fields, read through getters on
 * VideoTabKeys.instance.
 */
package app.constants;

public final class VideoTabKeys {
    public static final VideoTabKeys instance = new VideoTabKeys();

    private VideoTabKeys() {
    }

    /**
     * The capitalised "VideoChat" and "VideoMatch" differ from EntryChannelKeys' "videoChat" and
     * "videoMatch" under case-sensitive equals.
     */
    private final String videoChatTag = "VideoChat";
    private final String videoMatchTag = "VideoMatch";
    private final String swipe = "swipe";
    private final String swipe3 = "swipe3";

    public final String getSwipe() {
        return this.swipe;
    }

    public final String getSwipe3() {
        return this.swipe3;
    }

    public final String getVideoChatTag() {
        return this.videoChatTag;
    }

    public final String getVideoMatchTag() {
        return this.videoMatchTag;
    }

}
