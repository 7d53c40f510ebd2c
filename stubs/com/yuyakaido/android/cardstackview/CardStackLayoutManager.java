// Replaces CardStackView's CardStackLayoutManager (com.yuyakaido.android.cardstackview, not served): lays the
// adapter's items out as a stack, the top card in front and the next visibleCount - 1 smaller behind it; moves
// the top card as it is dragged, and sends it off to the left or right (by drag past the threshold, or by
// swipe()), then reports the direction and brings the next card to the top.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final Context context;
    private final CardStackListener listener;
    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;
    private Interpolator overlayInterpolator;
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
    private int topPosition;
    private int appearedPosition = -1;
    private boolean swiping;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        topPosition = Math.min(topPosition, count);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = Math.min(topPosition + visibleCount, count) - 1; i >= topPosition; i--) {
            View card = recycler.getViewForPosition(i);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = i - topPosition;
            float scale = (float) Math.pow(scaleInterval, depth);
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setRotation(0);
            card.setTranslationX(0);
            card.setTranslationY(stackFrom == StackFrom.Top
                    ? -depth * translationInterval * density - card.getHeight() * (1 - scale) / 2 : 0);
        }
        if (topPosition < count && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(findViewByPosition(topPosition), topPosition);
        }
    }

    private View topView() {
        return swiping ? null : findViewByPosition(topPosition);
    }

    private Direction directionOf(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? Direction.Left : Direction.Right;
        }
        return dy < 0 ? Direction.Top : Direction.Bottom;
    }

    /** How far a drag has gone, as a share of the distance that swipes the card away (capped at 1). */
    private float ratioOf(float dx, float dy) {
        float share = Math.max(Math.abs(dx) / Math.max(1, getWidth()), Math.abs(dy) / Math.max(1, getHeight()));
        return Math.min(1f, share / swipeThreshold);
    }

    boolean canDrag() {
        return swipeableMethod == SwipeableMethod.AutomaticAndManual && topView() != null;
    }

    void drag(float dx, float dy) {
        View top = topView();
        if (top == null) {
            return;
        }
        dx = canScrollHorizontal ? dx : 0;
        dy = canScrollVertical ? dy : 0;
        top.setTranslationX(dx);
        top.setTranslationY(dy);
        top.setRotation(maxDegree * dx / Math.max(1, getWidth()));
        listener.onCardDragging(directionOf(dx, dy), ratioOf(dx, dy));
    }

    void release(float dx, float dy) {
        View top = topView();
        if (top == null) {
            return;
        }
        dx = canScrollHorizontal ? dx : 0;
        dy = canScrollVertical ? dy : 0;
        Direction direction = directionOf(dx, dy);
        if (ratioOf(dx, dy) >= 1f && directions.contains(direction)) {
            swipeOut(top, direction, 200, new DecelerateInterpolator());
        } else {
            top.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
            listener.onCardCanceled();
        }
    }

    /** Sends the top card off as swipeAnimationSetting says. */
    void swipe() {
        View top = topView();
        if (top != null) {
            SwipeAnimationSetting s = swipeAnimationSetting;
            swipeOut(top, s.direction, s.duration, s.interpolator);
        }
    }

    private void swipeOut(final View card, final Direction direction, int duration, Interpolator interpolator) {
        swiping = true;
        float x = direction == Direction.Left ? -2f * getWidth() : direction == Direction.Right ? 2f * getWidth() : card.getTranslationX();
        float y = direction == Direction.Top ? -2f * getHeight() : direction == Direction.Bottom ? 2f * getHeight() : card.getTranslationY();
        float rotation = direction == Direction.Left ? -maxDegree : direction == Direction.Right ? maxDegree : 0;
        card.animate().translationX(x).translationY(y).rotation(rotation).setDuration(duration)
                .setInterpolator(interpolator).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        int position = topPosition;
                        topPosition++;
                        swiping = false;
                        listener.onCardDisappeared(card, position);
                        listener.onCardSwiped(direction);
                        requestLayout();
                    }
                }).start();
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    /** The offset between stacked cards, in dp. */
    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    /** Each card behind is this much smaller than the one before it. */
    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    /** The share of the view's width (or height) that a drag must pass to swipe the card away. */
    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    /** Fades a card's overlay views; the cards here have none, so it is only kept. */
    public void setOverlayInterpolator(Interpolator overlayInterpolator) {
        this.overlayInterpolator = overlayInterpolator;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }
}
