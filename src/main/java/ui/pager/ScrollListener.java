/*
 * Callbacks for one page switch: its start, in-progress updates with a progress value, and its
 * end.
 */
package ui.pager;

public interface ScrollListener {

    void onPageSwitchStart(int pos, int page);

    void onPageSwitching(int pos, int page, float progress, boolean selected);

    void onPageSwitchEnd(int pos, int page);

    void onPageSwitched(int pos, int page, float progress, boolean selected);

}
