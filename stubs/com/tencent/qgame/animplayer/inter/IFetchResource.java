// Stand-in for VAP's IFetchResource (the VAP animation player isn't served here): the app's
// supplier of images and texts for an animation. The stand-in draws nothing, so it asks for none.
package com.tencent.qgame.animplayer.inter;

import android.graphics.Bitmap;

import com.tencent.qgame.animplayer.mix.Resource;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IFetchResource {
    void fetchImage(Resource resource, Function1<? super Bitmap, Unit> result);

    void fetchText(Resource resource, Function1<? super String, Unit> result);

    void releaseResource(List<Resource> resources);
}
