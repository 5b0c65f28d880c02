/*
 * Adds a tint view to the top of the window's decor, hidden and 0 px tall. Each time window insets
 * arrive, a listener makes the view as tall as the status bar and pads the content below it. The
 * two setters only switch visibility and colour, and can be called in any order.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Colours the area under a transparent status bar: a view of the status bar's height laid at the
 * top of the window's decor, the content below it.
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(final Activity activity) {
        statusBarTintView = new View(activity);
        // FrameLayout params work because the decor view is a FrameLayout. The height is 0 until
        // the first insets.
        statusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        statusBarTintView.setVisibility(View.GONE);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // It is added last, so it is drawn above the content child.
        decor.addView(statusBarTintView);
        // The layout is drawn behind the status bar: the tint takes the bar's height and the
        // content starts below it, so no title hides under the bar.
        decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int top = insets.getSystemWindowInsetTop();
                statusBarTintView.getLayoutParams().height = top;
                // This replaces all of the content's padding with a top value only. With a 72 px
                // inset, the tint is 72 px tall and the content starts 72 px down.
                activity.findViewById(android.R.id.content).setPadding(0, top, 0, 0);
                // The insets are still passed to the decor's own handling, so its default
                // behaviour runs as well.
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Colour resource of the tint; 0 leaves it transparent.
     */
    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }
}
