// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which is not served: a
// layout around one scrolling view. Pulling the view down at its top shows the ClassicsHeader and,
// let go far enough, calls the refresh listener; pulling it up at its end shows the ClassicsFooter
// and calls the load-more listener. finishRefresh / finishLoadmore end them (from any thread).
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Takes drags only through onInterceptTouchEvent and onTouchEvent, with no nested scrolling, and
 * only a ClassicsHeader and a ClassicsFooter; the library's layout also takes nested scrolls and
 * can hold any RefreshHeader or RefreshFooter.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int REFRESHING = 2;
    private static final int LOADING = 3;

    private ClassicsHeader header;
    private ClassicsFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean noMoreData;

    private int state = IDLE;
    /** how far the content is moved: > 0 down (header shows), < 0 up (footer shows) */
    private int offset;
    private float downY;
    /** direction of the current drag */
    private boolean pullingDown;
    private final int touchSlop;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Takes the header and footer from the layout file when it has them, else makes them; the other
     * child is the content.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else if (child instanceof ClassicsFooter) {
                footer = (ClassicsFooter) child;
            } else {
                content = child;
            }
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            addView(header);
        }
        if (footer == null) {
            footer = new ClassicsFooter(getContext());
            addView(footer);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(innerWidth, unspecified);
        footer.measure(innerWidth, unspecified);
        if (content != null) {
            content.measure(innerWidth, MeasureSpec.makeMeasureSpec(
                    Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = left + header.getMeasuredWidth();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        header.layout(left, top - header.getMeasuredHeight(), right, top);
        if (content != null) {
            content.layout(left, top, right, bottom);
        }
        footer.layout(left, bottom, right, bottom + footer.getMeasuredHeight());
        moveTo(offset);
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        header.setTranslationY(offset);
        footer.setTranslationY(offset);
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    private void animateTo(int target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        if (end != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        animator.start();
    }

    private void backToIdle() {
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                state = IDLE;
                header.setTitle(ClassicsHeader.REFRESH_HEADER_PULLDOWN);
                footer.setText(noMoreData ? ClassicsFooter.REFRESH_FOOTER_ALLLOADED : ClassicsFooter.REFRESH_FOOTER_PULLUP);
            }
        });
    }

    /**
     * Whether the view, or a visible view inside it (a list wrapped in a frame), can still scroll
     * that way (-1 up, 1 down).
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canPullDown() {
        return enableRefresh && content != null && !canScroll(content, -1);
    }

    private boolean canPullUp() {
        // A load-more starts here only from a pull released past the footer's height, while the
        // library by default also starts one on its own once the list has scrolled to its end.
        return enableLoadmore && loadmoreListener != null && content != null && !canScroll(content, 1);
    }

    /**
     * Starts a drag when the finger moved past the touch slop in a direction that can be pulled.
     */
    private boolean startDrag(float y) {
        float dy = y - downY;
        if (state != IDLE || Math.abs(dy) <= touchSlop) {
            return false;
        }
        pullingDown = dy > 0;
        if (pullingDown ? canPullDown() : canPullUp()) {
            state = DRAGGING;
            downY = y;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state != DRAGGING && !startDrag(ev.getY())) {
                    return true;
                }
                // the content follows half of the finger's way
                float dy = (ev.getY() - downY) / 2;
                if (pullingDown) {
                    moveTo((int) Math.max(0, dy));
                    header.setTitle(offset >= header.getHeight()
                            ? ClassicsHeader.REFRESH_HEADER_RELEASE : ClassicsHeader.REFRESH_HEADER_PULLDOWN);
                } else {
                    moveTo((int) Math.min(0, dy));
                    footer.setText(noMoreData ? ClassicsFooter.REFRESH_FOOTER_ALLLOADED
                            : -offset >= footer.getHeight() ? ClassicsFooter.REFRESH_FOOTER_RELEASE
                            : ClassicsFooter.REFRESH_FOOTER_PULLUP);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == DRAGGING) {
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The finger let go of a drag: refresh or load when pulled far enough, else spring back.
     */
    private void release() {
        if (pullingDown && offset >= header.getHeight()) {
            state = REFRESHING;
            noMoreData = false;
            header.setTitle(ClassicsHeader.REFRESH_HEADER_REFRESHING);
            animateTo(header.getHeight(), null);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else if (!pullingDown && !noMoreData && -offset >= footer.getHeight()) {
            state = LOADING;
            footer.setText(ClassicsFooter.REFRESH_FOOTER_LOADING);
            animateTo(-footer.getHeight(), null);
            loadmoreListener.onLoadmore(this);
        } else {
            backToIdle();
        }
    }

    /**
     * The enable and listener setters here return nothing, whereas the library's setters return
     * the layout so calls can be chained.
     */
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    /**
     * Returns the ClassicsHeader itself, while the library's getRefreshHeader gives back the
     * RefreshHeader interface of whatever header is in use.
     */
    public ClassicsHeader getRefreshHeader() {
        return header;
    }

    /**
     * Ends a refresh after delayed ms, telling whether it worked.
     */
    public void finishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == REFRESHING) {
                    header.setTitle(success ? ClassicsHeader.REFRESH_HEADER_FINISH : ClassicsHeader.REFRESH_HEADER_FAILED);
                    if (success) {
                        header.refreshed();
                    }
                    backToIdle();
                }
            }
        }, delayed);
    }

    /**
     * Ends a load-more after delayed ms, telling whether it worked.
     */
    public void finishLoadmore(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == LOADING) {
                    footer.setText(success ? ClassicsFooter.REFRESH_FOOTER_FINISH : ClassicsFooter.REFRESH_FOOTER_FAILED);
                    backToIdle();
                }
            }
        }, delayed);
    }

    /**
     * Ends a load-more with nothing left to load: later pulls up only show so, until the next
     * refresh.
     */
    public void finishLoadmoreWithNoMoreData() {
        post(new Runnable() {
            @Override
            public void run() {
                noMoreData = true;
                footer.setText(ClassicsFooter.REFRESH_FOOTER_ALLLOADED);
                if (state == LOADING) {
                    backToIdle();
                }
            }
        });
    }
}
