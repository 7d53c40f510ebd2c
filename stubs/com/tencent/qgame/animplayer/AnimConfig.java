// Stand-in for VAP's AnimConfig (the VAP animation player isn't served here): the description of
// an animation file; the stand-in reads none, so the app only names the type.
package com.tencent.qgame.animplayer;

public class AnimConfig {
}
