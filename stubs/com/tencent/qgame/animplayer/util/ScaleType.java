// Stand-in for VAP's ScaleType (the VAP animation player isn't served here).
package com.tencent.qgame.animplayer.util;

public enum ScaleType { FIT_XY, FIT_CENTER }
