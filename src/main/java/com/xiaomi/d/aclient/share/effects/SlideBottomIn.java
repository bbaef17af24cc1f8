/*
 * Slides a view up from one full measured height below its place to 0 while fading it in. The
 * height is read when the set is built, so an unmeasured view gives 0 and only fades.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 从下向上进入
 */
public class SlideBottomIn extends AnimatorEffects {

    @Override
    protected void customAnimation(AnimatorSet animatorSet, View animateView) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animateView, "translationY",
                        new float[] { animateView.getMeasuredHeight(), 0 })
                        .setDuration(mDuration),
                ObjectAnimator.ofFloat(animateView, "alpha", 0, 1).setDuration(mDuration));
    }
}
