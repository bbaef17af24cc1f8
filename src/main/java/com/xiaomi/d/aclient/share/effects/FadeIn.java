/*
 * Fades a view in by animating its alpha from 0 to 1 over mDuration.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class FadeIn extends AnimatorEffects {

    @Override
    protected void customAnimation(AnimatorSet animatorSet, View animateView) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(animateView, "alpha", 0, 1).setDuration(mDuration));
    }
}
