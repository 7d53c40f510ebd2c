// Stand-in for VAP's Resource (the VAP animation player isn't served here): an image or text that
// an animation asks the app for; the stand-in asks for none, so the app only names the type.
package com.tencent.qgame.animplayer.mix;

public class Resource {
}
