/*
 * Grows a view from normal size through 1.5 to double while fading alpha from 1 to 0. All
 * animators run together over mDuration, leaving the view invisible at double scale.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 缩放放大消失
 */
public class ScaleOut extends AnimatorEffects {

    @Override
    protected void customAnimation(AnimatorSet animatorSet, View animateView) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animateView, "scaleX", 1.0f, 1.5f, 2.0f).setDuration(mDuration),
                ObjectAnimator.ofFloat(animateView, "scaleY", 1.0f, 1.5f, 2.0f).setDuration(mDuration),
                ObjectAnimator.ofFloat(animateView, "alpha", 1.0f, 0.0f).setDuration(mDuration));
    }
}
