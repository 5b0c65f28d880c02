/*
 * Builds translate animations measured in multiples of the view's own height, optionally combined
 * with a fade, and starts them on the given view. The hiding variants set GONE right after
 * starting and rely on the running animation to keep drawing the view until it ends.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in and slide-out of control bars; callers make the view visible before an "in". The
 * "out" animations hide the view (GONE) at once, so callers can test its visibility right after;
 * the view still draws while it slides away.
 */
public class AnimationTool {

    private static Animation slide(float fromY, float toY, long duration) {
        // Only the Y values move: 1f is one full view height below the laid-out position, and 0f
        // is the position itself.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }

    private static Animation slideFade(float fromY, float toY, float fromAlpha, float toAlpha) {
        // The true argument makes both parts share one interpolator, and the set's 300 ms duration
        // is pushed to the fade as well.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slide(fromY, toY, 300));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(300);
        return set;
    }

    /**
     * Rises from below its place and fades in.
     */
    public static void BottomIn(Context context, View view) {
        view.startAnimation(slideFade(1f, 0f, 0f, 1f));
    }

    /**
     * Sinks below its place, fades out and is hidden.
     */
    public static void BottomOut(Context context, View view) {
        view.startAnimation(slideFade(0f, 1f, 1f, 0f));
        view.setVisibility(View.GONE);
    }

    /**
     * Slides up into its place from one height below.
     */
    public static void TranslateDowmUp(View view) {
        view.startAnimation(slide(1f, 0f, 200));
    }

    /**
     * Slides down out of its place and is hidden.
     */
    public static void TranslateUpDowm(View view) {
        view.startAnimation(slide(0f, 1f, 200));
        // Visibility changes at once, before the 200 ms slide ends.
        view.setVisibility(View.GONE);
    }
}
