/*
 * Turns one character change in a rolling text into the ordered characters to show and the scroll
 * direction. pairForChars handles the equal and range-less cases directly; otherwise it finds both
 * characters in the given range and has sliceRange cut out the span between them.
 */
package app.text.strategy;

import com.yy.mobile.rollingtextview.strategy.Direction;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

public class CharRangeSplitter extends BaseStrategy {
    private final List<Character> sliceRange(Iterable<Character> list, int startIndex, int endIndex) {
        ArrayList result = new ArrayList();
        int index = 0;

        // 只保留下标在 [startIndex, endIndex] 区间内的元素
        for (Object item : list) {
            int currentIndex = index++;
            // The counter goes negative only after more than Integer.MAX_VALUE elements, so
            // Kotlin's overflow error is raised instead of indexing wrongly.
            if (currentIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            if (startIndex <= currentIndex && currentIndex <= endIndex) {
                result.add(item);
            }
        }
        return result;
    }


    @Override
    public Pair<List<Character>, Direction> pairForChars(char current, char target,
                                                         int stepIndex,
                                                         Iterable charsRange) {
        if (current == target) {
            return TuplesKt.to(CollectionsKt.listOf(target), Direction.SCROLL_DOWN);
        } else if (charsRange == null) {
            List<Character> chars = CollectionsKt.listOf(current, target);
            return TuplesKt.to(chars, Direction.SCROLL_DOWN);
        } else {
            int startIndex = CollectionsKt.indexOf(charsRange, current);
            int endIndex = CollectionsKt.indexOf(charsRange, target);


            if (startIndex < endIndex) {
                List<Character> result1 = this.sliceRange(charsRange, startIndex, endIndex);
                return TuplesKt.to(result1, Direction.SCROLL_DOWN);
            } else {
                // Here the target comes earlier in the range, so the span is sliced in ascending
                // order and then reversed. With range 0-9, current '7' and target '3', the slice
                // is 3,4,5,6,7, which is shown as 7,6,5,4,3 scrolling up.
                List<Character> result2 = CollectionsKt.asReversed(this.sliceRange(charsRange, endIndex, startIndex));
                return TuplesKt.to(result2, Direction.SCROLL_UP);
            }
        }
    }

}
