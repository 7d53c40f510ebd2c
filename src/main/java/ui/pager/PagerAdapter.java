/*
 * Abstract source of pages for a pager. Subclasses give the page count, create a scroll listener
 * per page and one page-change indicator, and call notifyDataChanged to alert every registered
 * DataSetObserver.
 */
package ui.pager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class PagerAdapter {

    /**
     * By default, each page is one full page wide.
     */
    public float getPageWidth(Context ctx, int pos) {
        return 1.f;
    }

    public abstract int getCount();

    public abstract ScrollListener     createScroller(Context ctx, int pos);

    public abstract PageChangeListener createIndicator(Context ctx);

    public final void notifyDataChanged() {
        observable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
        observable.registerObserver(dataSetObserver);
    }

    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        observable.unregisterObserver(dataSetObserver);
    }

    private final DataSetObservable observable = new DataSetObservable();

}
