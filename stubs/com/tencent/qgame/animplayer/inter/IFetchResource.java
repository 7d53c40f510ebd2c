// Stand-in for VAP's IFetchResource (the VAP animation player isn't served here): the app's
// supplier of images and texts for an animation. The stand-in draws nothing, so it asks for none.
package com.tencent.qgame.animplayer.inter;

public interface IFetchResource {
}
