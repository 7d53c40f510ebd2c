/*
 * Extends the per-character ordering contract with whole-text operations: planning steps between a
 * previous and a next text, animating, resetting, and building a RollingFrame from a RollingState.
 * planSteps returns the same shape as pairForChars, a character list paired with a Direction.
 */
package app.text.strategy;

import com.yy.mobile.rollingtextview.strategy.CharOrderStrategy;
import com.yy.mobile.rollingtextview.strategy.Direction;

import java.util.List;

import kotlin.Pair;
import rolling.RollingFrame;
import rolling.RollingState;

public interface RollingPlanner extends CharOrderStrategy
{
    public void animate(CharSequence next,CharSequence previous, List<List<Character>> indexDiffCharsList);

    public void reset();

    public Pair<List<Character>, Direction> planSteps(CharSequence next,CharSequence previous, int counts, List<List<Character>> charsIndexRule);

    public RollingFrame createFrame(RollingState rollingState, int frameDuration, List<? extends List<Character>> scrollFragmentList, int trailingShift);
}
