package tab;

/** Told the index of the tab the user picked. */
public interface OnTabSelectListener {
    void onTabSelect(int position);
}
