/*
 * Receives the drawable delivered for one GiftModel requested by drawPrizes and hands it to a
 * DrawableCacheTask through ThreadUtil.runOnMainThread. It always returns Unit.INSTANCE, as a
 * Kotlin Function1 requires.
 */
package com.example.config.view.lottery;

import android.graphics.drawable.Drawable;

import com.example.config.ThreadUtil;
import com.example.config.model.gift.GiftModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class DrawableLoadCallback implements Function1<Drawable, Unit> {
    final GameTranslucenceView view;
    final GiftModel model;

    DrawableLoadCallback(GameTranslucenceView view, GiftModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public Unit invoke(Drawable drawable) {
        ThreadUtil.runOnMainThread(new DrawableCacheTask(this, drawable));
        return Unit.INSTANCE;
    }
}
