/*
 * Lifts a view by a quarter of its measured height while fading it out. With int division a height
 * of 402 moves it to -100 px, and a height under 4 gives no movement.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 向上淡出消失
 */
public class SlideTopOut extends AnimatorEffects {

    @Override
    protected void customAnimation(AnimatorSet animatorSet, View animateView) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animateView, "translationY",
                        new float[] { 0, -animateView.getMeasuredHeight() / 4 })
                        .setDuration(mDuration),
                ObjectAnimator.ofFloat(animateView, "alpha", 1, 0).setDuration(mDuration));
    }
}
