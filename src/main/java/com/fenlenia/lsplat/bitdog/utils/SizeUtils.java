/*
 * Converts dp to whole pixels with the context's display density and reads the screen width in
 * pixels. reflex reworks a TabLayout's tab views after layout, so they share the width equally
 * with margins given in dp.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

/**
 * dp / pixel conversions and screen size.
 */
public class SizeUtils {

    public static int dp2px(int dp, Context context) {
        return dip2px(dp, context);
    }

    public static int dip2px(float dp, Context context) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, which gives 5, and 10 dp gives 15. Negative results round toward zero.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Narrows the tabs of a TabLayout (and so their indicator) by margins of leftDip / rightDip on
     * each tab; done after the tabs are laid out.
     */
    public static void reflex(final TabLayout tabLayout, final int leftDip, final int rightDip) {
        // post runs the change after the current layout work, when the strip and its tab views
        // exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The cast needs the TabLayout's first child to be the LinearLayout holding the
                // tabs; anything else throws ClassCastException.
                LinearLayout strip = (LinearLayout) tabLayout.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    tab.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    // Width 0 with weight 1 splits the strip equally. The margins then narrow each
                    // tab, and so the indicator drawn under it.
                    params.width = 0;
                    params.weight = 1;
                    params.leftMargin = dip2px(leftDip, tabLayout.getContext());
                    params.rightMargin = dip2px(rightDip, tabLayout.getContext());
                    tab.setLayoutParams(params);
                    tab.invalidate();
                }
            }
        });
    }
}
