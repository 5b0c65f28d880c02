/*
 * Wraps a PopupWindow whose content, size and behaviour are collected from chained setters and
 * applied in one pass by createPopup(): subclass attributes first, then inflation and window
 * setup, then subclass view lookup. showAtLocation and showAtAnchorView skip a popup already on
 * screen and add an optional dim overlay on the host's root view; the dismiss listener installed
 * in createPopup removes it however the popup closes. Settings read in createPopup must be made
 * before it, and views exist only after it.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: one layout in a PopupWindow. A subclass chains the setters in
 * initAttributes() and finds its views in initViews(); callers build it with
 * {@code (X) new X(ctx).createPopup()}. Not generic, so every setter answers BaseCustomPopup.
 */
public abstract class BaseCustomPopup {

    // Vertical places for showAtAnchorView, relative to the anchor.
    private static final int VERTICAL_CENTER = 0;
    private static final int ABOVE = 1;
    private static final int BELOW = 2;
    private static final int ALIGN_TOP = 3;
    private static final int ALIGN_BOTTOM = 4;
    // Horizontal places for showAtAnchorView, relative to the anchor.
    private static final int HORIZONTAL_CENTER = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int ALIGN_LEFT = 3;
    private static final int ALIGN_RIGHT = 4;

    private final Context context;
    private final PopupWindow popupWindow;
    private View contentView;
    /**
     * Zero until setContentView runs; createPopup inflates whatever is here, so initAttributes or
     * the caller must set it first.
     */
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Read only in createPopup; changing it afterwards leaves the window as it was.
     */
    private boolean focusAndOutsideEnable = true;
    private boolean backgroundDimEnable = false;
    /**
     * Default 0.7 gives an overlay alpha of (int) (255 * 0.7) = 178.
     */
    private float dimValue = 0.7f;
    private int dimColor = Color.BLACK;
    /**
     * Root view holding the current dim overlay, kept so clearDim removes it from the same view;
     * null while no dim is on screen.
     */
    private ViewGroup dimParent;
    private Drawable dimDrawable;
    private PopupWindow.OnDismissListener onDismissListener;

    protected BaseCustomPopup(Context context) {
        this.context = context;
        // No theme style: the layout draws its own background and only the given animation plays.
        popupWindow = new PopupWindow();
    }

    /**
     * Chains the setters that describe the popup; runs first in createPopup().
     */
    protected abstract void initAttributes();

    /**
     * Finds and wires the views of the inflated layout; runs last in createPopup().
     */
    protected abstract void initViews(View view);

    public BaseCustomPopup setContentView(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        return this;
    }

    public BaseCustomPopup setAnimationStyle(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
        return this;
    }

    /**
     * true: a touch outside or back closes the popup; false: only back and the popup's own
     * buttons close it.
     */
    public BaseCustomPopup setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        this.focusAndOutsideEnable = focusAndOutsideEnable;
        return this;
    }

    public BaseCustomPopup setOutsideTouchable(boolean touchable) {
        // Acts on the window at once, but createPopup sets outside touchability again from
        // focusAndOutsideEnable, so only a call after createPopup lasts.
        popupWindow.setOutsideTouchable(touchable);
        return this;
    }

    public BaseCustomPopup setBackgroundDimEnable(boolean backgroundDimEnable) {
        this.backgroundDimEnable = backgroundDimEnable;
        return this;
    }

    /**
     * Opacity of the dim layer, 0 (none) to 1 (solid).
     */
    public BaseCustomPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public BaseCustomPopup setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    public BaseCustomPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Read when the popup closes, so it may be set before or after createPopup.
        this.onDismissListener = listener;
        return this;
    }

    /**
     * Runs initAttributes, inflates the layout into the window, then runs initViews.
     */
    public BaseCustomPopup createPopup() {
        initAttributes();
        // Inflated without a parent, so the layout root's own size attributes are dropped and the
        // window takes width and height from setContentView.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Transparent, so only the layout's own background shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A focusable window takes key events, so back closes it and an EditText inside can bring
        // up the keyboard.
        popupWindow.setFocusable(true);
        if (focusAndOutsideEnable) {
            popupWindow.setOutsideTouchable(true);
        } else {
            popupWindow.setOutsideTouchable(false);
            // A focusable window gets every touch; the ones outside its bounds are swallowed
            // here so they don't close it.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Coordinates are relative to the popup's content: in a 280 px wide popup a
                    // down at x = -10 or x = 280 is outside and consumed, while one at x = 100
                    // passes on.
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight())) {
                        return true;
                    }
                    // Any other event inside returns false and reaches the popup's views.
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE;
                }
            });
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every kind of close, so the dim overlay never outlives the popup.
                clearDim();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        initViews(contentView);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // contentView is null before createPopup, so a call then throws; the cast is unchecked, so
        // asking for the wrong view type fails where the result is assigned.
        return (V) contentView.findViewById(id);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Skipping a second show also keeps a second dim overlay from being added over the first.
        if (isShowing()) {
            return;
        }
        applyDim(parent);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity) {
        showAtAnchorView(anchor, vertGravity, horizGravity, 0, 0);
    }

    /**
     * Places the popup against the anchor: vertGravity 0 centre, 1 above, 2 below, 3 top edges
     * aligned, 4 bottom edges aligned; horizGravity 0 centre, 1 left of, 2 right of, 3 left edges
     * aligned, 4 right edges aligned; x and y shift it further.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        if (isShowing()) {
            return;
        }
        // Fixed sizes measure exactly, WRAP_CONTENT and MATCH_PARENT as the content's natural
        // size, giving popWidth and popHeight for the offsets below.
        contentView.measure(measureSpec(width), measureSpec(height));
        int popWidth = contentView.getMeasuredWidth();
        int popHeight = contentView.getMeasuredHeight();
        // Offsets are from the anchor's bottom-left corner, where showAsDropDown starts.
        switch (vertGravity) {
            case VERTICAL_CENTER:
                y -= anchor.getHeight() / 2 + popHeight / 2;
                break;
            case ABOVE:
                y -= anchor.getHeight() + popHeight;
                break;
            case ALIGN_TOP:
                y -= anchor.getHeight();
                break;
            case ALIGN_BOTTOM:
                y -= popHeight;
                break;
            case BELOW:
            default:
                break;
        }
        switch (horizGravity) {
            case HORIZONTAL_CENTER:
                // Example: anchor 100 wide, popup 200 wide: x += 50 - 100 = -50, centring the
                // popup on the anchor; each half is rounded down separately.
                x += anchor.getWidth() / 2 - popWidth / 2;
                break;
            case LEFT:
                x -= popWidth;
                break;
            case RIGHT:
                x += anchor.getWidth();
                break;
            case ALIGN_RIGHT:
                x += anchor.getWidth() - popWidth;
                break;
            case ALIGN_LEFT:
            default:
                break;
        }
        applyDim(anchor);
        popupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    private static int measureSpec(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * Dims the window behind the popup with an overlay on the anchor's root view.
     */
    private void applyDim(View anchor) {
        if (!backgroundDimEnable) {
            return;
        }
        // The root's overlay draws above the whole window content without touching its layout.
        dimParent = (ViewGroup) anchor.getRootView();
        dimDrawable = new ColorDrawable(dimColor);
        dimDrawable.setBounds(0, 0, dimParent.getWidth(), dimParent.getHeight());
        // dimValue 0.5 gives alpha (int) 127.5 = 127.
        dimDrawable.setAlpha((int) (255 * dimValue));
        dimParent.getOverlay().add(dimDrawable);
    }

    private void clearDim() {
        // Nothing to remove when dim was off; resetting dimParent makes a repeated dismiss do
        // nothing.
        if (dimParent != null) {
            dimParent.getOverlay().remove(dimDrawable);
            dimParent = null;
        }
    }
}
