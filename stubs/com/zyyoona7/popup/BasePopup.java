// Replaces EasyPopup's BasePopup (com.zyyoona7.popup, not served): a PopupWindow built from a layout, which a
// subclass sets up in initAttributes and binds in initViews; it can dim the window behind it while shown.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopup<T extends BasePopup> implements PopupWindow.OnDismissListener {
    private Context context;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusAndOutsideEnable = true;
    private boolean backgroundDimEnable;
    private float dimValue = 0.7f;
    private int dimColor = Color.BLACK;
    private PopupWindow popupWindow;
    private View contentView;
    private ViewGroup dimmedRoot;
    private ColorDrawable dimDrawable;

    /** Sets the layout and the flags; runs once, when the popup window is made. */
    protected abstract void initAttributes();

    /** Binds the inflated layout; runs once, after the popup window is made. */
    protected abstract void initViews(View view, T popup);

    protected void onPopupWindowCreated() {
    }

    protected void onPopupWindowDismiss() {
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setContext(Context context) {
        this.context = context;
        return self();
    }

    public T setContentView(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        return self();
    }

    public T setContentView(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        return self();
    }

    /** Whether the popup takes focus and a touch outside it dismisses it. */
    public T setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        this.focusAndOutsideEnable = focusAndOutsideEnable;
        return self();
    }

    public T setBackgroundDimEnable(boolean backgroundDimEnable) {
        this.backgroundDimEnable = backgroundDimEnable;
        return self();
    }

    /** The dim's opacity, 0 to 1. */
    public T setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return self();
    }

    public T setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return self();
    }

    /** Makes the popup window (once): initAttributes, then the window from the layout, then initViews. */
    public T apply() {
        if (popupWindow == null) {
            initAttributes();
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            popupWindow = new PopupWindow(contentView, width, height);
            popupWindow.setFocusable(focusAndOutsideEnable);
            popupWindow.setOutsideTouchable(focusAndOutsideEnable);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOnDismissListener(this);
            onPopupWindowCreated();
            initViews(contentView, self());
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        apply();
        return (V) contentView.findViewById(id);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        apply();
        dim(parent);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /** Shows the popup beside the anchor: above, centred on or below it (yGravity), and left of, centred on or
     * right of it (xGravity), moved by x and y. */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        apply();
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        if (yGravity == Gravity.TOP) {
            y -= h + anchor.getHeight();
        } else if (yGravity == Gravity.CENTER_VERTICAL || yGravity == Gravity.CENTER) {
            y -= (h + anchor.getHeight()) / 2;
        }
        if (xGravity == Gravity.LEFT || xGravity == Gravity.START) {
            x -= w;
        } else if (xGravity == Gravity.CENTER_HORIZONTAL || xGravity == Gravity.CENTER) {
            x += (anchor.getWidth() - w) / 2;
        } else if (xGravity == Gravity.RIGHT || xGravity == Gravity.END) {
            x += anchor.getWidth();
        }
        dim(anchor);
        popupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (dimmedRoot != null) {
            dimmedRoot.getOverlay().remove(dimDrawable);
            dimmedRoot = null;
        }
        onPopupWindowDismiss();
    }

    private void dim(View anchor) {
        if (!backgroundDimEnable || dimmedRoot != null || !(anchor.getContext() instanceof Activity)) {
            return;
        }
        dimmedRoot = (ViewGroup) ((Activity) anchor.getContext()).getWindow().getDecorView().getRootView();
        dimDrawable = new ColorDrawable(dimColor);
        dimDrawable.setBounds(0, 0, dimmedRoot.getWidth(), dimmedRoot.getHeight());
        dimDrawable.setAlpha((int) (255 * dimValue));
        dimmedRoot.getOverlay().add(dimDrawable);
    }
}
