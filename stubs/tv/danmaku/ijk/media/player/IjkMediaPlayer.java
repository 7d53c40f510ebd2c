// Stand-in for ijkplayer's IjkMediaPlayer (the ijk player isn't served here): the option
// categories that VideoOptionModel takes.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;
}
