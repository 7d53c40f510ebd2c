// Replaces QMUI 1.x's INotchInsetConsumer (com.qmuiteam.qmui.widget; absent from the served QMUI 2.x): a view that
// handles a changed notch (display cutout) inset itself; true stops the change being passed to its children.
package com.qmuiteam.qmui.widget;

public interface INotchInsetConsumer {
    boolean notifyInsetMaybeChanged();
}
