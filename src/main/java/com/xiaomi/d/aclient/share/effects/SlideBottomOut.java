/*
 * Slides a view down by its measured height while fading it out, ending invisible and offset. The
 * height is read at build time, so an unmeasured view just fades in place.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 从上向下消失
 */
public class SlideBottomOut extends AnimatorEffects {

    @Override
    protected void customAnimation(AnimatorSet animatorSet, View animateView) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animateView, "translationY",
                        new float[] { 0, animateView.getMeasuredHeight() })
                        .setDuration(mDuration),
                ObjectAnimator.ofFloat(animateView, "alpha", 1, 0).setDuration(mDuration));
    }
}
