/*
 * Declares the resource callbacks of the animation player's IFetchResource: images and text are
 * handed back through a Kotlin Function1, and used resources are released as a list.
 */
package data.callback;

import android.graphics.Bitmap;

import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.mix.Resource;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface DataCallback extends IFetchResource {
    /**
     * The callback gets the image for the resource, or null.
     */
    @Override
    void fetchImage(Resource resource,
              Function1<? super Bitmap, Unit> callback);

    @Override
    void fetchText(Resource resource,
                 Function1<? super String, Unit> callback);

    @Override
    void releaseResource(List<Resource> items);
}
