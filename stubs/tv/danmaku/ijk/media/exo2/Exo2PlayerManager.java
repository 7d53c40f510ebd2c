// Stand-in for GSYVideoPlayer's Exo2PlayerManager (its exo2 module isn't served here): the player
// engine the app names to PlayerFactory.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
