/*
 * Shrinks a view from twice its size through 1.5 to normal while fading alpha from 0 to 1. All
 * three animators start together and share mDuration, so the scale keyframes fall at start, middle
 * and end.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 从放大状态缩小进入
 */
public class ScaleIn extends AnimatorEffects {

    @Override
    protected void customAnimation(AnimatorSet animatorSet, View animateView) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(animateView, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(animateView, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(animateView, "alpha", 0, 1).setDuration(mDuration));
    }
}
