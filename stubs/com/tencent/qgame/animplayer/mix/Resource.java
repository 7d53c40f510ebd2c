// Stand-in for VAP's Resource (the VAP animation player isn't served here): an image or text that
// an animation asks the app for, known by its tag; the stand-in asks for none.
package com.tencent.qgame.animplayer.mix;

public class Resource {
    private final String tag = "";

    public String getTag() {
        return tag;
    }
}
