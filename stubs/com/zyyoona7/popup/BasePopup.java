// Replaces EasyPopup's BasePopup (com.zyyoona7.popup, not served): a PopupWindow built from a layout, which a
// subclass sets up in initAttributes and binds in initViews; it can dim the window behind it while shown.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopup<T extends BasePopup> implements PopupWindow.OnDismissListener {
    private Context context;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    private boolean focusAndOutsideEnable = true;
    private boolean backgroundDimEnable;
    private float dimValue = 0.7f;
    private int dimColor = Color.BLACK;
    private PopupWindow mPopupWindow;
    private View contentView;
    private PopupWindow.OnDismissListener onDismissListener;
    private ViewGroup dimmedRoot;
    private ColorDrawable dimDrawable;

    /** Sets the layout and the flags; runs once, when the popup window is made. */
    protected abstract void initAttributes();

    /** Binds the inflated layout; runs once, after the popup window is made. */
    protected abstract void initViews(View view, T popup);

    /** Runs initAttributes; an override calls super first. */
    protected void onPopupWindowCreated() {
        initAttributes();
    }

    /** Runs initViews; an override calls super first. */
    protected void onPopupWindowViewCreated(View contentView) {
        initViews(contentView, self());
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

    public T setContentView(Context context, int layoutId, int width, int height) {
        this.context = context;
        return setContentView(layoutId, width, height);
    }

    public T setContentView(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        return self();
    }

    public T setFocusable(boolean focusable) {
        this.focusable = focusable;
        return self();
    }

    public T setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return self();
    }

    /** False: a touch outside the popup does nothing and the back key dismisses it; true: the
     * focusable and outside-touchable flags apply. */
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

    public T setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
        return self();
    }

    /** Makes the popup (once): onPopupWindowCreated (initAttributes), then the content from the layout in the
     * popup window (a window set beforehand is kept), then onPopupWindowViewCreated (initViews). */
    public T apply() {
        if (contentView == null) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow(context);
            }
            onPopupWindowCreated();
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            mPopupWindow.setContentView(contentView);
            mPopupWindow.setWidth(width);
            mPopupWindow.setHeight(height);
            if (focusAndOutsideEnable) {
                mPopupWindow.setFocusable(focusable);
                mPopupWindow.setOutsideTouchable(outsideTouchable);
            } else {
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float x = event.getX();
                        float y = event.getY();
                        return event.getAction() == MotionEvent.ACTION_OUTSIDE || (event.getAction() == MotionEvent.ACTION_DOWN
                                && (x < 0 || y < 0 || x >= contentView.getWidth() || y >= contentView.getHeight()));
                    }
                });
            }
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOnDismissListener(this);
            onPopupWindowViewCreated(contentView);
        }
        return self();
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View getContentView() {
        return contentView;
    }

    public Context getContext() {
        return context;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        apply();
        return (V) contentView.findViewById(id);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        apply();
        dim(parent);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor, int offsetX, int offsetY) {
        showAsDropDown(anchor, offsetX, offsetY, Gravity.TOP | Gravity.START);
    }

    public void showAsDropDown(View anchor, int offsetX, int offsetY, int gravity) {
        apply();
        dim(anchor);
        mPopupWindow.showAsDropDown(anchor, offsetX, offsetY, gravity);
    }

    /** Shows the popup below the anchor, aligned by gravity and moved by x and y. */
    public void onShowAsDropDown(View anchor, int gravity, int x, int y) {
        showAsDropDown(anchor, x, y, gravity);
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
        mPopupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (dimmedRoot != null) {
            dimmedRoot.getOverlay().remove(dimDrawable);
            dimmedRoot = null;
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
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
