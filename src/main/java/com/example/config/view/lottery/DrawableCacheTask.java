/*
 * Converts a downloaded gift drawable to a bitmap and stores it in the view's bitmapCache under
 * the gift model's id. It then calls redraw so drawPrizes can paint the image from the cache.
 */
package com.example.config.view.lottery;

import android.graphics.drawable.Drawable;

import com.example.config.DrawableConverter;

class DrawableCacheTask implements Runnable {
    final DrawableLoadCallback callback;
    final Drawable drawable;

    DrawableCacheTask(DrawableLoadCallback callback, Drawable drawable) {
        this.callback = callback;
        this.drawable = drawable;
    }

    public void run() {
        this.callback.view.bitmapCache.put(this.callback.model.getId(), DrawableConverter.instance.toBitmap(this.drawable));
        this.callback.view.redraw();
    }
}
