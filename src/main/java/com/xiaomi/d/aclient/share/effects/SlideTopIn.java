/*
 * Drops a view in from a quarter of its measured height above while fading it in. The offset uses
 * int division: a height of 402 gives -402/4 = -100 px before conversion to float.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 从上向下出现
 */
public class SlideTopIn extends AnimatorEffects {

    @Override
    protected void customAnimation(AnimatorSet animatorSet, View animateView) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animateView, "translationY",
                        new float[] { -animateView.getMeasuredHeight() / 4, 0 })
                        .setDuration(mDuration),
                ObjectAnimator.ofFloat(animateView, "alpha", 0, 1).setDuration(mDuration));
    }
}
