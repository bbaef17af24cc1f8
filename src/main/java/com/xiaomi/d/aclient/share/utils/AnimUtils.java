/*
 * Builds the view animations for a sliding panel: a slide-up entry, a slide-down fade-out exit,
 * and two scale steps between 0.84 and full size. Each factory returns a new Animation lasting
 * DURATION_AINM milliseconds, with the caller's listener attached so the caller learns when it
 * starts and ends.
 */
package com.xiaomi.d.aclient.share.utils;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtils {

    /**
     * Length in milliseconds shared by all four animations, so changing it retimes the entry, the
     * exit and both scale steps together.
     */
    public static final long DURATION_AINM = 200;

    public static Animation getShowAnimation(Context context, Animation.AnimationListener listener) {
        // The Y delta runs from 1.0 to 0 of the view's own height, so the view starts one full
        // height below its place and slides up to rest.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(DURATION_AINM);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(listener);
        return animation;
    }

    public static Animation getDismissAnimation(Context context, Animation.AnimationListener listener) {
        // Passing true makes both children share the set's interpolator, so the linear
        // interpolator set below drives the slide and the fade alike.
        AnimationSet animation = new AnimationSet(true);
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        animation.addAnimation(translateAnimation);
        animation.addAnimation(alphaAnimation);
        animation.setDuration(DURATION_AINM);
        animation.setAnimationListener(listener);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public static Animation getScaleBigAnimation(Context context, Animation.AnimationListener listener) {
        // Scales from 0.84 to 1.0 around the top-centre point (x pivot 0.5, y pivot 0), so the top
        // edge stays fixed while the view grows.
        Animation animation = new ScaleAnimation(0.84f, 1.0f, 0.84f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION_AINM);
        // fillAfter keeps the full size after the end instead of snapping back to 0.84.
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        return animation;
    }

    public static Animation getScaleSmallAnimation(Context context, Animation.AnimationListener listener) {
        Animation animation = new ScaleAnimation(1.0f, 0.84f, 1.0f, 0.84f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION_AINM);
        // The view stays at 0.84 once this ends, until getScaleBigAnimation brings it back to 1.0
        // around the same pivot.
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        return animation;
    }
}
